package com.drasalin.tcmaid.misc;

import android.database.Cursor;
import android.widget.SectionIndexer;

/**
 * SectionIndexer over one cursor column for rows kept in the alphabet's own order rather than in
 * collation order: the traditional meridian order, whose alphabet holds two-character keys back
 * to back ("LULIST..." gives "LU", "LI", "ST", ...). A row belongs to the section whose key is the
 * row's two-character prefix; the rows are scanned in order, since they are not sorted
 * alphabetically.
 */
public class CursorSectionIndexer implements SectionIndexer
{
    protected Cursor cursor;
    protected int columnIndex;
    private String[] sections;

    public CursorSectionIndexer(Cursor cursor, int columnIndex, String alphabet)
    {
        this.cursor = cursor;
        this.columnIndex = columnIndex;
        sections = new String[alphabet.length() / 2];
        for (int j = 0; j < sections.length; j++)
            sections[j] = alphabet.substring(j * 2, j * 2 + 2);
    }

    public Object[] getSections() {
        return sections;
    }

    /** Index of the row's section key, or -1 for a row whose prefix is not in the alphabet. */
    private int sectionOf(String value)
    {
        if (value == null || value.length() < 2)
            return -1;
        String key = value.substring(0, 2);
        for (int s = 0; s < sections.length; s++)
            if (sections[s].equals(key))
                return s;
        return -1;
    }

    /**
     * The first row whose section is at or after the given one; the row count when none is. The
     * cursor's position is put back before returning.
     */
    public int getPositionForSection(int section)
    {
        if (cursor == null || section <= 0)
            return 0;
        int origPosition = cursor.getPosition();
        int count = cursor.getCount();
        int i;
        for (i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            if (sectionOf(cursor.getString(columnIndex)) >= section)
                break;
        }
        cursor.moveToPosition(origPosition);
        return i;
    }

    /**
     * The section of the row at position (clamped to the last row), or 0 when its prefix matches no
     * key.
     */
    public int getSectionForPosition(int position)
    {
        int count = cursor.getCount();
        if (position >= count)
            position = (--count >= 0) ? count : 0;
        int origPosition = cursor.getPosition();
        cursor.moveToPosition(position);
        String value = cursor.getString(columnIndex);
        cursor.moveToPosition(origPosition);
        int section = sectionOf(value);
        return section < 0 ? 0 : section;
    }
}
