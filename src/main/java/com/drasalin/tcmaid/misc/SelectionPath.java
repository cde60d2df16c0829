package com.drasalin.tcmaid.misc;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

/**
 * Parcelable selection state. Only the fields listed in writeToParcel cross a parcel. Others, such
 * as title, favorite, selectedIndex, idList, names, labels and indexes, come back as null, false
 * or 0.
 */
public class SelectionPath implements Parcelable {
    private static String logTag = "SelPath";
    String idList,
            title,
            category,
            subcategory,
            section,
            topic,
            subtopic,
            item,
            detail,
            note,
            remark,
            reference,
            summary,
            source,
            author,
            date,
            comment,
            keyword,
            tag,
            memo,
            version,
            primary,
            secondary,
            tertiary,
            quaternary,
            names,labels,
            unitName,
            altName,
            unitCode,
            altCode,
            header,
            indexes,
            extra,
            footer;
    boolean favorite,
            hidden,
            starred,
            pinned,
            checked,
            visible,
            enabled, leaf, open, selected;
    int selectedIndex,
            depth,
            position, count;
    String[] stepList;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getSubtopic() {
        return subtopic;
    }

    public void setSubtopic(String subtopic) {
        this.subtopic = subtopic;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public SelectionPath() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name when rebuilding the object from a parcel.
     */
    public static Creator<SelectionPath> CREATOR = new SelectionPathCreator();

    /**
     * Reads in the exact order writeToParcel writes: booleans, ints, strings, then steps. Each
     * array index must match the array built there; for example, unitCode is 4 and unitName is 5.
     * A mismatch silently swaps fields.
     */
    public SelectionPath(Parcel source) {
        Log.v(logTag, "SelectionPath(Parcel source): time to put back parcel data");
        boolean[] boolArray = source.createBooleanArray();
        leaf = boolArray[0];
        open = boolArray[1];
        checked = boolArray[2];
        visible = boolArray[3];
        enabled = boolArray[4];
        selected = boolArray[5];

        int[] intArray = source.createIntArray();
        depth = intArray[0];
        position = intArray[1];
        count = intArray[2];

        String[] strArray = source.createStringArray();
        primary = strArray[0];
        secondary = strArray[1];
        tertiary = strArray[2];
        quaternary = strArray[3];
        unitCode = strArray[4];
        unitName = strArray[5];
        altCode = strArray[6];
        altName = strArray[7];
        extra = strArray[8];
        footer = strArray[9];
        header = strArray[10];

        stepList = source.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        Log.v(logTag, "writeToParcel..." + flag);

        // Adding a field means putting it at the same index here and in the Parcel constructor.
        boolean[] boolArray = {leaf, open, checked, visible, enabled, selected};
        int[] intArray = {depth, position, count};
        String[] strArray = {primary, secondary, tertiary, quaternary, unitCode, unitName, altCode, altName, extra, footer, header};

        dest.writeBooleanArray(boolArray);
        dest.writeIntArray(intArray);
        dest.writeStringArray(strArray);

        // Parcel returns null for a null string array, so writing an empty one means stepList
        // always comes back non-null. This also replaces a null stepList on this object.
        if (stepList == null)
            stepList = new String[0];
        dest.writeStringArray(stepList);
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getPrimary() {
        return primary;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getAltCode() {
        return altCode;
    }

    public void setAltCode(String altCode) {
        this.altCode = altCode;
    }

    public String getAltName() {
        return altName;
    }

    public void setAltName(String altName) {
        this.altName = altName;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getSecondary() {
        return secondary;
    }

    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }

    public String getTertiary() {
        return tertiary;
    }

    public void setTertiary(String tertiary) {
        this.tertiary = tertiary;
    }

    public String getQuaternary() {
        return quaternary;
    }

    public void setQuaternary(String quaternary) {
        this.quaternary = quaternary;
    }

    public String[] getStepList() {
        return stepList;
    }

    public void setStepList(String[] stepList) {
        this.stepList = stepList;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCount(int numSelections) {
        this.count = numSelections;
    }

    /**
     * Clears result, then fills it from the comma-separated indexes; a null or empty string gives
     * an empty list. A null result is caught and returned as null. A non-numeric entry throws
     * NumberFormatException out of this method.
     */
    public ArrayList<Integer> loadIndexes(ArrayList<Integer> result) {
        try {
            result.clear();
            if (indexes != null && indexes.length() > 0) {
                String[] stringArray = indexes.split(",");
                for (String s : stringArray)
                    result.add(Integer.valueOf(s));
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * [3, 7, 12] is stored as "3,7,12". A null or empty list stores "", which loadIndexes reads
     * back as an empty list.
     */
    public void saveIndexes(ArrayList<Integer> indexes2) {
        indexes = "";
        if (indexes2 == null)
            return;
        boolean firstItem = true;
        for (int index : indexes2) {
            if (firstItem) {
                indexes = Integer.toString(index);
                firstItem = false;
            } else
                indexes += "," + Integer.toString(index);
        }
    }

    /**
     * Splits on "~", so a label containing "~" comes back as two labels. split drops trailing
     * empty strings: ["a", ""] saves as "a~" and loads as ["a"].
     */
    public ArrayList<String> loadLabels(ArrayList<String> result) {
        try {
            result.clear();
            if (labels != null && labels.length() > 0) {
                String[] stringArray = labels.split("~");
                for (String s : stringArray)
                    result.add(s);
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * ["a", "b"] is stored as "a~b"; a null or empty list stores "".
     */
    public void saveLabels(ArrayList<String> labels2) {
        labels = "";
        if (labels2 == null)
            return;
        boolean firstItem = true;
        for (String name : labels2) {
            if (firstItem) {
                labels = name;
                firstItem = false;
            } else
                labels += "~" + name;
        }
    }

    /**
     * Same rules as loadLabels: "~" separator, trailing empty names dropped, null result returned
     * as null.
     */
    public ArrayList<String> loadNames(ArrayList<String> result) {
        try {
            result.clear();
            if (names != null && names.length() > 0) {
                String[] stringArray = names.split("~");
                for (String s : stringArray)
                    result.add(s);
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * ["x", "y"] is stored as "x~y"; a null or empty list stores "".
     */
    public void saveNames(ArrayList<String> names2) {
        names = "";
        if (names2 == null)
            return;
        boolean firstItem = true;
        for (String name : names2) {
            if (firstItem) {
                names = name;
                firstItem = false;
            } else
                names += "~" + name;
        }
    }

    /**
     * Same rules as loadIndexes: comma-separated ints, empty string gives an empty list,
     * non-numeric entries throw.
     */
    public ArrayList<Integer> loadIds(ArrayList<Integer> result) {
        try {
            result.clear();
            if (idList != null && idList.length() > 0) {
                String[] stringArray = idList.split(",");
                for (String s : stringArray)
                    result.add(Integer.valueOf(s));
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        return result;

    }

    /**
     * [5, 9] is stored as "5,9"; a null or empty list stores "".
     */
    public void saveIds(ArrayList<Integer> idList2) {
        idList = "";
        if (idList2 == null)
            return;
        boolean firstItem = true;
        for (int rowId : idList2) {
            if (firstItem) {
                idList = Integer.toString(rowId);
                firstItem = false;
            } else
                idList += "," + Integer.toString(rowId);
        }
    }
}
