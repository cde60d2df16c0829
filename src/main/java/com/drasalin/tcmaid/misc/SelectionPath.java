/*
 * Holds one saved navigation entry: many strings, flags and counters with getters and setters,
 * several lists packed into delimited strings, and a copied object list. Many accessors are second
 * names for the same field, so setSelection and setPrimary, for example, overwrite each other.
 * Only six flags, three ints, eleven strings and the step list go through writeToParcel, and the
 * Parcel constructor reads them back in the same order; every other field of an object built from
 * a Parcel starts as null, false or 0.
 */
package com.drasalin.tcmaid.misc;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

public class SelectionPath implements Parcelable {
    /**
     * Tag for the verbose log lines written on each parcel write and read.
     */
    private static String logTag = "SelPath";
    /**
     * Only primary, secondary, tertiary, quaternary, unitCode, unitName, altCode, altName, extra,
     * footer and header are parcelled. idList, indexes, labels and names hold lists joined into
     * one string by the save methods below: integers with commas, strings with tildes.
     */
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
    /**
     * leaf, open, checked, visible, enabled and selected are parcelled; favorite, hidden, starred
     * and pinned are not.
     */
    boolean favorite,
            hidden,
            starred,
            pinned,
            checked,
            visible,
            enabled, leaf, open, selected;
    /**
     * depth, position and count are parcelled; selectedIndex is not.
     */
    int selectedIndex,
            depth,
            position, count;
    /**
     * Parcelled after the fixed arrays; writeToParcel writes an empty array in place of null, so
     * an object read back from that Parcel gets an array, possibly empty, never null.
     */
    String[] stepList;
    // Navigation state with no field of its own above: the screen that saved the entry, the area
    // flags, the area's list (a copy) and each area's saved selection.
    int activityId;
    /**
     * None of this group, activityId included, is written to the Parcel.
     */
    boolean firstOption, secondOption, extraFlag, filterPoints, dedupeJoin, filterTung;
    /**
     * Set only through setList; the copy is shallow, so its elements are the same objects the
     * caller's list holds.
     */
    ArrayList<Object> list;
    /**
     * One string per area, each reached only through its own getter and setter below.
     */
    String auricularSelection, diagnosisSelection, diagnosisSelection2, diagnosisSelection3,
            diagnosisSelection4, formulaSelection, herbSelection, pointSelection, pulseSelection,
            scalpSelection, sixSelection, studyhallSelection, foodSelection, tongueCamSelection,
            tongueAltSelection, tungSelection, txSelection, wristSelection;


    /**
     * title is the same field as the preset title; it is not parcelled.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Same field as getIndex and setIndex; not parcelled, so 0 after a Parcel rebuild.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Same field as isMarked and setMarked; not parcelled.
     */
    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    /**
     * Not parcelled, so false after a Parcel rebuild.
     */
    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * Not parcelled, so false after a Parcel rebuild.
     */
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Not parcelled, so null after a Parcel rebuild.
     */
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Not parcelled.
     */
    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    /**
     * Same field as getGroupValue and setGroupValue; not parcelled.
     */
    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    /**
     * Not parcelled.
     */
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

    /**
     * Same field as getCurrentHerbName; not parcelled.
     */
    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    /**
     * Not parcelled.
     */
    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * Not parcelled.
     */
    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Not parcelled.
     */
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

    /**
     * Not parcelled.
     */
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

    /**
     * Not parcelled.
     */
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

    /**
     * Same field as getLastSearchText; not parcelled.
     */
    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Not parcelled.
     */
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Not parcelled.
     */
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

    /**
     * Not parcelled, so false after a Parcel rebuild.
     */
    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public SelectionPath() {
    }

    /**
     * Returns 0 because none of the written values carries a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android reads instances back from a Parcel through this public static field, which every
     * Parcelable needs under the name CREATOR.
     */
    public static Creator<SelectionPath> CREATOR = new SelectionPathCreator();

    /**
     * Reads the boolean, int and string arrays and then the step list in the order writeToParcel
     * writes them. Each index must match its slot there, so strArray[4] is unitCode on both sides;
     * an array shorter than expected makes an index here throw ArrayIndexOutOfBoundsException.
     */
    public SelectionPath(Parcel source) {
        Log.v(logTag, "SelectionPath(Parcel source): time to put back parcel data");
        boolean[] boolArray = source.createBooleanArray();
        // Slots 0 to 5 follow the order of boolArray in writeToParcel.
        leaf = boolArray[0];
        open = boolArray[1];
        checked = boolArray[2];
        visible = boolArray[3];
        enabled = boolArray[4];
        selected = boolArray[5];

        int[] intArray = source.createIntArray();
        // Slots 0 to 2 follow the order of intArray in writeToParcel.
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

        // Read last because it is written last; its length varies, so it has its own array apart
        // from the fixed eleven strings.
        stepList = source.createStringArray();
    }

    /**
     * Writes four arrays in a fixed order: booleans, ints, strings, then the step list. A new
     * parcelled field must go at the same index here and in the Parcel constructor. flags is only
     * logged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Log.v(logTag, "writeToParcel..." + flags);

        boolean[] boolArray = {leaf, open, checked, visible, enabled, selected};
        int[] intArray = {depth, position, count};
        // Order here is primary, secondary, tertiary, quaternary, unitCode, unitName, altCode,
        // altName, extra, footer, header, indexes 0 to 10.
        String[] strArray = {primary, secondary, tertiary, quaternary, unitCode, unitName, altCode, altName, extra, footer, header};

        dest.writeBooleanArray(boolArray);
        dest.writeIntArray(intArray);
        dest.writeStringArray(strArray);

        // A null array would read back as null; the empty array is stored in the field too, so
        // this object also ends up with a non-null stepList.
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

    /**
     * Same field as isSelectionFlag and setSelectionFlag; parcelled.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Same field as isGroupFlag and setGroupFlag; parcelled.
     */
    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * Same field as getQuery and setQuery; parcelled.
     */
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

    /**
     * Same field as getSelection and setSelection; parcelled at string slot 0.
     */
    public String getPrimary() {
        return primary;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    /**
     * Same field as getQueryValue and setQueryValue.
     */
    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    /**
     * Same field as getMarkValue and setMarkValue.
     */
    public String getAltCode() {
        return altCode;
    }

    public void setAltCode(String altCode) {
        this.altCode = altCode;
    }

    /**
     * Same field as getAltSelection and setAltSelection.
     */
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

    /**
     * Same field as getSelection2 and setSelection2.
     */
    public String getSecondary() {
        return secondary;
    }

    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }

    /**
     * Same field as getSelection3 and setSelection3.
     */
    public String getTertiary() {
        return tertiary;
    }

    public void setTertiary(String tertiary) {
        this.tertiary = tertiary;
    }

    /**
     * Same field as getSelection4 and setSelection4.
     */
    public String getQuaternary() {
        return quaternary;
    }

    public void setQuaternary(String quaternary) {
        this.quaternary = quaternary;
    }

    /**
     * Returns the stored array itself, so changing its elements changes this object.
     */
    public String[] getStepList() {
        return stepList;
    }

    /**
     * Stores the caller's array as is; null is allowed and is written as an empty array when
     * parcelled.
     */
    public void setStepList(String[] stepList) {
        this.stepList = stepList;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * Same field as getListOffset and setListOffset; parcelled.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Writes count, the same field setSelectionCount writes; getSelectionCount reads it back.
     */
    public void setCount(int numSelections) {
        this.count = numSelections;
    }

    /**
     * Clears result, then adds one Integer per comma-separated token: "3,10,7" gives [3, 10, 7]. A
     * null or empty indexes string leaves result empty. A null result makes clear throw
     * NullPointerException, which is caught, so the method then returns null. A token that is not
     * an integer throws NumberFormatException, which is not caught here.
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
     * Joins with commas, the first value without a leading comma: [3, 10, 7] becomes "3,10,7". A
     * null or empty list leaves indexes as the empty string, which loadIndexes reads back as no
     * entries.
     */
    public void saveIndexes(ArrayList<Integer> newIndexes) {
        indexes = "";
        if (newIndexes == null)
            return;
        boolean firstItem = true;
        for (int index : newIndexes) {
            if (firstItem) {
                indexes = Integer.toString(index);
                firstItem = false;
            } else
                indexes += "," + Integer.toString(index);
        }
    }

    /**
     * Splits on tildes, mirroring saveLabels. String.split drops trailing empty tokens, so ["a",
     * ""] saved as "a~" loads back as ["a"], and a label containing a tilde loads back as two
     * entries. Null result is handled as in loadIndexes.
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
     * Joins with tildes, the first element without a leading tilde: ["x", "y"] becomes "x~y". A
     * null or empty list leaves labels as the empty string.
     */
    public void saveLabels(ArrayList<String> newLabels) {
        labels = "";
        if (newLabels == null)
            return;
        boolean firstItem = true;
        for (String name : newLabels) {
            if (firstItem) {
                labels = name;
                firstItem = false;
            } else
                labels += "~" + name;
        }
    }

    /**
     * Same tilde parsing and edge cases as loadLabels, over names.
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
     * Same tilde joining as saveLabels, into names.
     */
    public void saveNames(ArrayList<String> newNames) {
        names = "";
        if (newNames == null)
            return;
        boolean firstItem = true;
        for (String name : newNames) {
            if (firstItem) {
                names = name;
                firstItem = false;
            } else
                names += "~" + name;
        }
    }

    /**
     * Same comma parsing and edge cases as loadIndexes, over idList.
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
     * Same comma joining as saveIndexes, into idList; [12] becomes "12".
     */
    public void saveIds(ArrayList<Integer> newIds) {
        idList = "";
        if (newIds == null)
            return;
        boolean firstItem = true;
        for (int rowId : newIds) {
            if (firstItem) {
                idList = Integer.toString(rowId);
                firstItem = false;
            } else
                idList += "," + Integer.toString(rowId);
        }
    }

    // The area's main selection and its diagnosis companions travel in the parcelled string slots.
    public String getSelection() {
        return primary;
    }

    /**
     * Overwrites primary, so getPrimary returns this value too.
     */
    public void setSelection(String selection) {
        this.primary = selection;
    }

    public String getSelection2() {
        return secondary;
    }

    public void setSelection2(String selection2) {
        this.secondary = selection2;
    }

    public String getSelection3() {
        return tertiary;
    }

    public void setSelection3(String selection3) {
        this.tertiary = selection3;
    }

    public String getSelection4() {
        return quaternary;
    }

    public void setSelection4(String selection4) {
        this.quaternary = selection4;
    }

    public String getAltSelection() {
        return altName;
    }

    public void setAltSelection(String altSelection) {
        this.altName = altSelection;
    }

    public String getQuery() {
        return unitCode;
    }

    public void setQuery(String query) {
        this.unitCode = query;
    }

    public String getQueryValue() {
        return unitName;
    }

    public void setQueryValue(String queryValue) {
        this.unitName = queryValue;
    }

    public String getMarkValue() {
        return altCode;
    }

    public void setMarkValue(String markValue) {
        this.altCode = markValue;
    }

    /**
     * Stored in section, which, unlike the query fields, is not parcelled.
     */
    public String getGroupValue() {
        return section;
    }

    public void setGroupValue(String groupValue) {
        this.section = groupValue;
    }

    /**
     * Stored in title; not parcelled.
     */
    public String getPresetTitle() {
        return title;
    }

    public void setPresetTitle(String presetTitle) {
        this.title = presetTitle;
    }

    /**
     * Stored in keyword; not parcelled.
     */
    public String getLastSearchText() {
        return keyword;
    }

    public void setLastSearchText(String lastSearchText) {
        this.keyword = lastSearchText;
    }

    /**
     * Stored in item; not parcelled.
     */
    public String getCurrentHerbName() {
        return item;
    }

    public void setCurrentHerbName(String currentHerbName) {
        this.item = currentHerbName;
    }

    /**
     * Stored in selectedIndex; not parcelled.
     */
    public int getIndex() {
        return selectedIndex;
    }

    public void setIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * Reads count, which setCount and setSelectionCount both write; parcelled.
     */
    public int getSelectionCount() {
        return count;
    }

    public void setSelectionCount(int selectionCount) {
        this.count = selectionCount;
    }

    /**
     * Stored in position; parcelled at int slot 1.
     */
    public int getListOffset() {
        return position;
    }

    public void setListOffset(int listOffset) {
        this.position = listOffset;
    }

    /**
     * Stored in starred; not parcelled.
     */
    public boolean isMarked() {
        return starred;
    }

    public void setMarked(boolean marked) {
        this.starred = marked;
    }

    /**
     * Stored in selected; parcelled at boolean slot 5.
     */
    public boolean isSelectionFlag() {
        return selected;
    }

    public void setSelectionFlag(boolean selectionFlag) {
        this.selected = selectionFlag;
    }

    /**
     * Stored in open; parcelled at boolean slot 1.
     */
    public boolean isGroupFlag() {
        return open;
    }

    public void setGroupFlag(boolean groupFlag) {
        this.open = groupFlag;
    }

    /**
     * This option, the other navigation flags below and the area selections keep their values only
     * while the object itself is kept; a Parcel rebuild resets them.
     */
    public boolean isFirstOption() {
        return firstOption;
    }

    public void setFirstOption(boolean firstOption) {
        this.firstOption = firstOption;
    }

    public boolean isSecondOption() {
        return secondOption;
    }

    public void setSecondOption(boolean secondOption) {
        this.secondOption = secondOption;
    }

    public boolean isExtraFlag() {
        return extraFlag;
    }

    public void setExtraFlag(boolean extraFlag) {
        this.extraFlag = extraFlag;
    }

    public boolean isFilterPoints() {
        return filterPoints;
    }

    public void setFilterPoints(boolean filterPoints) {
        this.filterPoints = filterPoints;
    }

    public boolean isDedupeJoin() {
        return dedupeJoin;
    }

    public void setDedupeJoin(boolean dedupeJoin) {
        this.dedupeJoin = dedupeJoin;
    }

    public boolean isFilterTung() {
        return filterTung;
    }

    public void setFilterTung(boolean filterTung) {
        this.filterTung = filterTung;
    }

    public String getAuricularSelection() {
        return auricularSelection;
    }

    public void setAuricularSelection(String auricularSelection) {
        this.auricularSelection = auricularSelection;
    }

    public String getDiagnosisSelection() {
        return diagnosisSelection;
    }

    public void setDiagnosisSelection(String diagnosisSelection) {
        this.diagnosisSelection = diagnosisSelection;
    }

    public String getDiagnosisSelection2() {
        return diagnosisSelection2;
    }

    public void setDiagnosisSelection2(String diagnosisSelection2) {
        this.diagnosisSelection2 = diagnosisSelection2;
    }

    public String getDiagnosisSelection3() {
        return diagnosisSelection3;
    }

    public void setDiagnosisSelection3(String diagnosisSelection3) {
        this.diagnosisSelection3 = diagnosisSelection3;
    }

    public String getDiagnosisSelection4() {
        return diagnosisSelection4;
    }

    public void setDiagnosisSelection4(String diagnosisSelection4) {
        this.diagnosisSelection4 = diagnosisSelection4;
    }

    public String getFormulaSelection() {
        return formulaSelection;
    }

    public void setFormulaSelection(String formulaSelection) {
        this.formulaSelection = formulaSelection;
    }

    public String getHerbSelection() {
        return herbSelection;
    }

    public void setHerbSelection(String herbSelection) {
        this.herbSelection = herbSelection;
    }

    public String getPointSelection() {
        return pointSelection;
    }

    public void setPointSelection(String pointSelection) {
        this.pointSelection = pointSelection;
    }

    public String getPulseSelection() {
        return pulseSelection;
    }

    public void setPulseSelection(String pulseSelection) {
        this.pulseSelection = pulseSelection;
    }

    public String getScalpSelection() {
        return scalpSelection;
    }

    public void setScalpSelection(String scalpSelection) {
        this.scalpSelection = scalpSelection;
    }

    public String getSixSelection() {
        return sixSelection;
    }

    public void setSixSelection(String sixSelection) {
        this.sixSelection = sixSelection;
    }

    public String getStudyhallSelection() {
        return studyhallSelection;
    }

    public void setStudyhallSelection(String studyhallSelection) {
        this.studyhallSelection = studyhallSelection;
    }

    public String getFoodSelection() {
        return foodSelection;
    }

    public void setFoodSelection(String foodSelection) {
        this.foodSelection = foodSelection;
    }

    public String getTongueCamSelection() {
        return tongueCamSelection;
    }

    public void setTongueCamSelection(String tongueCamSelection) {
        this.tongueCamSelection = tongueCamSelection;
    }

    public String getTongueAltSelection() {
        return tongueAltSelection;
    }

    public void setTongueAltSelection(String tongueAltSelection) {
        this.tongueAltSelection = tongueAltSelection;
    }

    public String getTungSelection() {
        return tungSelection;
    }

    public void setTungSelection(String tungSelection) {
        this.tungSelection = tungSelection;
    }

    public String getTxSelection() {
        return txSelection;
    }

    public void setTxSelection(String txSelection) {
        this.txSelection = txSelection;
    }

    public String getWristSelection() {
        return wristSelection;
    }

    public void setWristSelection(String wristSelection) {
        this.wristSelection = wristSelection;
    }

    /**
     * Stored only; activityId is not parcelled.
     */
    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    /**
     * Keeps a copy, so the caller may clear or refill its list afterwards; a null list stays null.
     */
    public void setList(ArrayList<?> list2) {
        // The copy is shallow: the elements are shared with the caller's list.
        list = list2 == null ? null : new ArrayList<Object>(list2);
    }

    /**
     * Clears result and fills it with the saved list, as loadIds does; a null result gets a new
     * list when there is something to restore.
     */
    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> getList(ArrayList<T> result) {
        if (result == null) {
            if (list == null)
                return null;
            result = new ArrayList<>();
        }
        result.clear();
        // The cast to T is unchecked; a wrong T fails only where the caller reads an element, with
        // ClassCastException.
        if (list != null)
            for (Object o : list)
                result.add((T) o);
        return result;
    }

    // The shared search lists are kept as the strings the load/save pairs above write.
    public ArrayList<String> getKeywords(ArrayList<String> result) {
        // Keywords live in labels, so setKeywords and saveLabels overwrite each other; not
        // parcelled.
        return loadLabels(result);
    }

    public void setKeywords(ArrayList<String> keywords) {
        saveLabels(keywords);
    }

    /**
     * Matched names live in names; not parcelled.
     */
    public ArrayList<String> getMatchedNames(ArrayList<String> result) {
        return loadNames(result);
    }

    public void setMatchedNames(ArrayList<String> matchedNames) {
        saveNames(matchedNames);
    }

    /**
     * Matched ids live in idList; not parcelled.
     */
    public ArrayList<Integer> getMatchedIds(ArrayList<Integer> result) {
        return loadIds(result);
    }

    public void setMatchedIds(ArrayList<Integer> matchedIds) {
        saveIds(matchedIds);
    }
}
