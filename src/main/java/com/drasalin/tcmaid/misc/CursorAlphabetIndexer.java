/*
 * Maps list positions in a sorted Cursor to alphabet sections and back, for a SectionIndexer. The
 * alphabet string is read as consecutive two-character keys, and each key is one section.
 * getPositionForSection binary-searches the cursor column and caches each result in positionCache.
 * getSectionForPosition scans the keys in order. Both methods move the shared cursor and then put
 * it back. Because this class observes the cursor, the cache is emptied whenever the cursor
 * reports a change or an invalidation.
 */
package com.drasalin.tcmaid.misc;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.util.SparseIntArray;
import android.widget.SectionIndexer;

import java.text.Collator;
import java.util.HashMap;

public class CursorAlphabetIndexer extends DataSetObserver implements SectionIndexer
{
    /**
     * Maps each two-character key to itself. compareSections uses it to turn a row prefix into a
     * section key; a prefix not in the alphabet is compared as it is.
     */
    private HashMap<String, String> sectionMap;
    /**
     * Maps a section key's hashCode to a row position, and get returns Integer.MIN_VALUE when
     * there is no entry. A negative stored value is read as an upper bound, negated.
     */
    private SparseIntArray positionCache;
    private Collator collator;
    protected int columnIndex;
    protected Cursor cursor;
    protected String sectionChars;
    /**
     * Number of characters in the alphabet, which is twice the number of sections.
     */
    private int alphabetLength;
    private String[] sections;

    public Object[] getSections() {
        return sections;
    }

    /*
     * @return 0 if x==y, less than 0 if x<y, greater than 0 if x>y.
     *
     * @param x, y: grouping key
     */
    protected int compareSections(String x, String y)
    {
        // Only compare up to 2 characters.
        x = (x.length() == 0) ?
             " " : x.substring(0, Math.min(x.length(), 2));
        
        // Convert to collating key.
        x = sectionMap.containsKey(x) ? sectionMap.get(x) : x;
        // y is not cut to two characters, so callers pass a whole two-character key.
        y = sectionMap.containsKey(y) ? sectionMap.get(y) : y;
        
        // At TERTIARY strength, case and accents count, so "ab" and "Ab" fall in different
        // sections.
        return collator.compare(x, y);
    }
    
    public int getPositionForSection(int section)
    {
        int start, end;
        SparseIntArray cache;
        String x, sectionKey;
        Cursor cur;
        
        // Setup.
        cache = positionCache;
        cur = cursor;
        if(cur == null || sectionChars == null)
            return 0;
        if(section <= 0)
            return 0;
        // Clamps to the last section. With a six-character alphabet (three keys), (6 - 2) / 2 = 2,
        // so section 5 becomes 2, the key at offset 4.
        if(section >= (alphabetLength - 2) / 2)
            section = (alphabetLength - 2) / 2;
        
        // Check cache.
        int keyStart = section * 2;
        int originPosition = cur.getPosition();
        int currentPosition;
        int count = cur.getCount();
        end = count;
        
        sectionKey = sectionChars.substring(keyStart, keyStart + 2);
        int posKey = sectionKey.hashCode();
        currentPosition = cache.get(posKey, Integer.MIN_VALUE);
        // A non-negative hit is returned without moving the cursor. A negative one only lowers
        // end.
        if(Integer.MIN_VALUE != currentPosition)
        {
            if(currentPosition >= 0)
                return currentPosition;
            end = -currentPosition;
        }
        
        // Check cache for the last Grouping position (which we will use
        // as a lower bound on the search).
        start = 0;
        // The previous section's cached row, taken as an absolute value, is a lower bound, because
        // the search expects rows sorted on this column.
        if(section > 0)
        {
            x = sectionChars.substring(keyStart - 2, keyStart);
            currentPosition = cache.get(x.hashCode(), Integer.MIN_VALUE);
            if(currentPosition != Integer.MIN_VALUE)
                start = Math.abs(currentPosition);
        }
        
        // Finds the first row whose prefix is not before the key. Example with keys AA, BB, CC,
        // rows AAx, BBy, BBz, CCw and section 1 (BB): row 2 matches, so end becomes 2; row 1
        // matches, so end becomes 1; row 0 comes before, so start becomes 1 and the search returns
        // 1.
        int pos = (start + end) / 2;
        while (pos < end)
        {
            cur.moveToPosition(pos);
            x = cur.getString(columnIndex);
            // A null value steps back one row without changing start or end. At row 0 the search
            // stops there.
            if(x != null)
            {
                int value = compareSections(x, sectionKey);
                if(value == 0)
                {
                    if(start == pos)
                        break;
                    else
                        end = pos;
                } else
                    if (value < 0)
                    {
                        // Past the last row, the answer is count, one beyond the end.
                        if(++pos >= count)
                        {
                            pos = count;
                            break;
                        }
                        start = pos;
                    } else
                        if(value > 0)
                            end = pos;
                pos = (start + end) / 2;
            } else if(pos == 0)
                break;
            else
                pos--;
        }
        
        // Caches the result, including count when no row qualifies, then returns the cursor to
        // where the caller left it.
        cache.put(posKey, pos);
        cur.moveToPosition(originPosition);
        return pos;
    }
    
    public int getSectionForPosition(int position)
    {
        int count = cursor.getCount();
        if(position >= count)
            position = (--count >= 0) ? count : 0;
        int origPosition = cursor.getPosition();
        cursor.moveToPosition(position);
        String key = cursor.getString(columnIndex);
        cursor.moveToPosition(origPosition);
        int section;
        String sectionChar;
        // The first key that compares equal wins, and a value that matches no key gives section 0.
        // In the example above, row BBy matches at offset 2, so it is in section 1.
        for(section = 0; section < alphabetLength; section += 2)
        {
            sectionChar = sectionChars.substring(section, section + 2);
            if(compareSections(key, sectionChar) == 0)
                return section / 2;
        }
        
        return 0;
    }
    
    public CursorAlphabetIndexer(Cursor cursor, int columnIndex, String alphabet)
    {
        this.cursor = cursor;
        this.columnIndex = columnIndex;
        this.sectionChars = alphabet;
        this.sectionMap = new HashMap<String, String>();
        
        alphabetLength = alphabet.length();
        // Expects an even-length alphabet whose keys start at offsets 0, 2, 4 and so on.
        sections = new String[alphabetLength / 2];
        for(int j = 0; j*2 < alphabetLength; j++)
        {
            sections[j] = sectionChars.substring(j*2, (j*2 + 2));
            sectionMap.put(sectionChars.substring(j*2, (j*2 + 2)), alphabet.substring(j*2, (j*2 + 2)));
        }
        positionCache = new SparseIntArray(alphabetLength);
        // Registering is what makes onChanged and onInvalidated run. A null or closed cursor is
        // not registered.
        if(cursor != null && !cursor.isClosed())
            cursor.registerDataSetObserver(this);
        collator = Collator.getInstance();
        collator.setStrength(Collator.TERTIARY);
    }

    public void onChanged()
    {
        super.onChanged();
        // Cached rows point into the old data, so every entry is dropped.
        positionCache.clear();
    }

    public void onInvalidated()
    {
        super.onInvalidated();
        positionCache.clear();
    }

}
