/*
 * SimpleCursorAdapter that also gives a list its fast-scroll sections. Each mode has its own
 * indexer over the cursor: AlphabetIndexer when usePinyin is set, CursorSectionIndexer when
 * useTraditional is set, and CursorAlphabetIndexer otherwise. The alphabet string for the mode
 * comes from resources, and buildSections cuts it into section labels. Indexers are created in the
 * constructor, replaced in swapCursor, and rebuilt on demand by both position getters when
 * missing. configure switches the mode for later calls. Row binding is handed to
 * ResultViewBinder3.
 */
package com.drasalin.tcmaid.search2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.drasalin.tcmaid.R;

class IndexedCursorAdapter extends SimpleCursorAdapter implements SectionIndexer {

    // Note that the following variables are used to determine which indexing method to use
    boolean usePinyin;
    private boolean useTraditional;

    private String indexColumn;
    private String alphabet;
    private String[] sections;
    /**
     * Only the indexer for the current mode is expected to be non-null. The getters choose by
     * usePinyin first, then by useTraditional.
     */
    private AlphabetIndexer pinyinIndexer;
    private com.drasalin.tcmaid.misc.CursorSectionIndexer traditionalIndexer;
    private com.drasalin.tcmaid.misc.CursorAlphabetIndexer compositeIndexer;
    private boolean indexEnabled = true;

    // Sqlite database, context, and remaining display state
    SQLiteDatabase database;
    Context context;
    /**
     * These display flags, viewMode, favoritesOnly and database are only stored by this class;
     * none of its own methods reads them.
     */
    boolean pinyinMode = false;
    boolean englishMode = false;
    boolean koreanMode = false;

    int viewMode;
    boolean favoritesOnly;

    public IndexedCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, final String indexColumn, boolean usePinyin, boolean useTraditional, boolean pinyinMode, boolean englishMode, boolean koreanMode, int viewMode, boolean favoritesOnly, SQLiteDatabase database) {
        super(context, layout, c, from, to, 0);
        this.context = context;
        this.usePinyin = usePinyin;
        this.pinyinMode = pinyinMode;
        this.englishMode = englishMode;
        this.koreanMode = koreanMode;
        this.viewMode = viewMode;
        this.database = database;
        this.favoritesOnly = favoritesOnly;
        this.useTraditional = useTraditional;
        this.indexColumn = indexColumn;

        // Initialize the alphabet and build the sections for the selected mode
        if (indexEnabled) {
            // When usePinyin is false, the point alphabet is loaded first and then overwritten if
            // useTraditional is set. This picks the same string as the else-if chain in configure.
            if (usePinyin) {
                alphabet = context.getResources().getString(R.string.alphabet);
            } else {
                alphabet = context.getResources().getString(R.string.pointalphabet);
                if (useTraditional) {
                    alphabet = context.getResources().getString(R.string.traditionalpointalphabet);
                }
            }
            buildSections(context);
        }

        // Initialize the proper indexing method
        if (indexEnabled) {
            if (this.usePinyin) {
                // These first indexers read cursor column 1 directly. Indexers rebuilt later look
                // up indexColumn by name instead.
                pinyinIndexer = new AlphabetIndexer(c, 1, alphabet);
            } else if (this.useTraditional) {
                traditionalIndexer = new com.drasalin.tcmaid.misc.CursorSectionIndexer(c, 1, alphabet);
            } else {
                compositeIndexer = new com.drasalin.tcmaid.misc.CursorAlphabetIndexer(c, 1, alphabet);
            }
        }

        setViewBinder(new ResultViewBinder3(this));
    }


    /**
     * With usePinyin set, every character of the alphabet becomes its own section. Otherwise each
     * pair of characters forms one section label.
     */
    private void buildSections(Context context) {
        // Pinyin sections are single letters, point sections are two characters each
        if (usePinyin) {
            sections = new String[alphabet.length()];
            for (int index = 0; index < sections.length; ++index) {
                sections[index] = String.valueOf(alphabet.charAt(index));
            }
        } else {
            // A 6-character alphabet gives 3 sections, taken from indexes 0-1, 2-3 and 4-5. With 7
            // characters the integer division still gives 3, so the last character is dropped.
            sections = new String[alphabet.length() / 2];
            for (int i = 0, j = 0; i < sections.length * 2; ++j, i += 2) {
                    sections[j] = alphabet.substring(i, i + 2);
            }
        }

    }

    @Override
    public int getPositionForSection(int section) {
        Cursor cursor = getCursor();
        // Without a cursor there is nothing to index, so every section maps to row 0.
        if (cursor == null) {
            return 0;
        }

        int result = 0;
        if (usePinyin) {
            // Rebuilds the indexer when swapCursor has cleared it for another mode or it was never
            // built. getColumnIndexOrThrow throws IllegalArgumentException if indexColumn is not
            // in the cursor.
            if (pinyinIndexer == null) {
                final int index = cursor.getColumnIndexOrThrow(indexColumn);
                pinyinIndexer = new AlphabetIndexer(cursor, index, alphabet);
            }
            result = pinyinIndexer.getPositionForSection(section);
        } else if (useTraditional) {
            if (traditionalIndexer == null) {
                final int index = cursor.getColumnIndexOrThrow(indexColumn);
                traditionalIndexer = new com.drasalin.tcmaid.misc.CursorSectionIndexer(cursor, index, alphabet);
            }
            result = traditionalIndexer.getPositionForSection(section);
        } else {
            if (compositeIndexer == null) {
                final int index = cursor.getColumnIndexOrThrow(indexColumn);
                compositeIndexer = new com.drasalin.tcmaid.misc.CursorAlphabetIndexer(cursor, index, alphabet);
            }
            result = compositeIndexer.getPositionForSection(section);
        }
        return result;
    }

    /**
     * Mirrors getPositionForSection, with the same null-cursor result of 0 and the same on-demand
     * creation, but maps a list row back to its section index.
     */
    @Override
    public int getSectionForPosition(int position) {
        Cursor cursor = getCursor();
        if (cursor == null) {
            return 0;
        }

        int result = 0;
        if (usePinyin) {
            if (pinyinIndexer == null) {
                final int index = cursor.getColumnIndexOrThrow(indexColumn);
                pinyinIndexer = new AlphabetIndexer(cursor, index, alphabet);
            }
            result = pinyinIndexer.getSectionForPosition(position);
        } else if (useTraditional) {
            if (traditionalIndexer == null) {
                final int index = cursor.getColumnIndexOrThrow(indexColumn);
                traditionalIndexer = new com.drasalin.tcmaid.misc.CursorSectionIndexer(cursor, index, alphabet);
            }
            result = traditionalIndexer.getSectionForPosition(position);
        } else {
            if (compositeIndexer == null) {
                final int index = cursor.getColumnIndexOrThrow(indexColumn);
                compositeIndexer = new com.drasalin.tcmaid.misc.CursorAlphabetIndexer(cursor, index, alphabet);
            }
            result = compositeIndexer.getSectionForPosition(position);
        }
        return result;
    }

    @Override
    public Object[] getSections() {
        // Returns the array that buildSections built, not a copy. A later configure assigns a new
        // array, so a caller holding an earlier result keeps the old labels.
        return sections;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        if (cursor != null) {
            // Resolving the column first means a cursor without indexColumn throws
            // IllegalArgumentException before super.swapCursor runs, so the old cursor stays in
            // place. A null cursor skips this block and leaves the existing indexers untouched.
            final int index = cursor.getColumnIndexOrThrow(indexColumn);
            // All three are cleared so that only the current mode's indexer points at the new
            // cursor. If configure later changes mode, the getters rebuild the missing one from
            // this cursor.
            pinyinIndexer = null;
            traditionalIndexer = null;
            compositeIndexer = null;
            if (usePinyin) {
                pinyinIndexer = new AlphabetIndexer(cursor, index, alphabet);
            } else if (useTraditional) {
                // Change the indexer too since the cursor may be different
                traditionalIndexer = new com.drasalin.tcmaid.misc.CursorSectionIndexer(cursor, index, alphabet);
            } else {
                compositeIndexer = new com.drasalin.tcmaid.misc.CursorAlphabetIndexer(cursor, index, alphabet);
            }
        }
        return super.swapCursor(cursor);
    }

    /**
     * These fields are replaced and the alphabet and sections are rebuilt for the selected mode.
     * Existing indexers stay as they were until swapCursor builds a new indexer.
     */
    public void configure(String indexColumn, boolean usePinyin, boolean useTraditional, boolean pinyinMode, boolean englishMode, boolean koreanMode, int viewMode) {
        this.indexColumn = indexColumn;
        this.usePinyin = usePinyin;
        this.useTraditional = useTraditional;
        this.pinyinMode = pinyinMode;
        this.englishMode = englishMode;
        this.koreanMode = koreanMode;
        this.viewMode = viewMode;
        if (indexEnabled) {
            if (usePinyin) {
                alphabet = context.getResources().getString(R.string.alphabet);
            } else if (useTraditional) {
                alphabet = context.getResources().getString(R.string.traditionalpointalphabet);
            } else {
                alphabet = context.getResources().getString(R.string.pointalphabet);
            }
            // Sections are rebuilt at once, so getSections shows the new mode right away, even
            // before the indexers are replaced.
            buildSections(context);
        }
    }
}
