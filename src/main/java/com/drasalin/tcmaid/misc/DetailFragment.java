/*
 * Shows two records of one reference table side by side. The discipline spinner's position indexes
 * the parallel arrays DISCIPLINES, TABLES, NAMES and COLUMNS, and choosing a new discipline
 * reloads both record spinners from that table, keeping each row's id in recordIds at the same
 * index as its spinner item. Choosing a new discipline or a different record rebuilds the field
 * rows. Each record is read into an array whose slot 0 is its name and slot i+1 the value of
 * COLUMNS entry i, which lines up with label i and with position i in the stored comma-separated
 * usable-fields setting. The database opened in onCreateView is closed through DatabaseManager in
 * onDestroy.
 */
package com.drasalin.tcmaid.misc;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.AuricularQueries;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.FormulaQueries;
import com.drasalin.tcmaid.database.MateriaMedicaQueries;
import com.drasalin.tcmaid.database.PulseDiagRepository;
import com.drasalin.tcmaid.database.TongueQueries;
import com.drasalin.tcmaid.database.ZangfuPathologyQueries;

import java.util.ArrayList;

/**
 * Compare Items: the user picks a discipline and two of its records, and their fields show side by
 * side. The fields are those the discipline's detail screen shows: the labels the usable-fields
 * settings list for it, limited to the positions checked there (all of them when none is set).
 */
public class DetailFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * Parallel to TABLES, NAMES and COLUMNS: the discipline spinner's position picks the same
     * index in all four, so an entry added here needs a matching entry in each, and in the
     * switches of labels() and usableFields().
     */
    private static final String[] DISCIPLINES = { "Auricular", "Diagnosis", "Formulas", "Herbs", "Pulse Diagnosis", "Tongue Diagnosis" };
    private static final String[] TABLES = { "main.auricular", "main.zangfupathology", "main.formulas", "main.materiamedica", "main.pulsediag", "main.tongue" };
    /**
     * The name column of each table; it heads the comparison and orders the record lists.
     */
    private static final String[] NAMES = { "point", "pathology", "pinyin", "pinyin", "name", "name" };
    /**
     * The column behind each usable-field label, in the labels' order; null where the detail
     * screen shows something other than a text column (an image or a computed list).
     */
    private static final String[][] COLUMNS = {
            { null, "location", "indication", "pointcat", "notes" },
            { "symptoms", "txPrinciples", "tongue", "pulse", "points", "formula", "notes" },
            { "(SELECT item_name FROM main.majorfcategory WHERE main.majorfcategory._id=main.formulas.majorcategory)", "english",
                    "syndromedx", "symptoms", "functions", "tongue", "pulse", "ingredients", "herb_breakdown", "modification",
                    "contraindication", "western_use", null, "notes" },
            { null, "(SELECT item_name FROM main.mmcategory WHERE main.mmcategory._id=main.materiamedica.mmcategory)", "english",
                    "botanical", "meridians", "taste", "temp", "functions", "indications", "contraindication", "dosage", "cautions",
                    "combinations", "general_functions", "toxicology", "pharmacology", "remarks", null, null, null },
            { null, "name", "alternate_names", "category", "description", "sensation", "indications", "left_cun", "left_guan",
                    "left_chi", "right_cun", "right_guan", "right_chi", "bilateral_cun", "bilateral_guan", "bilateral_chi",
                    "combinations", "notes" },
            { "name", "type", "indications", "notes" } };

    View rootView;
    /**
     * Kept across view re-creation; onCreateView opens it only while it is still null.
     */
    private SQLiteDatabase database;
    private AppSettings settings;
    private Spinner disciplineSpinner;
    private Spinner firstSpinner;
    private Spinner secondSpinner;
    private LinearLayout fieldsLayout;
    /**
     * Starts at -1 so the spinner's first selection, position 0, differs and triggers the first
     * loadRecords.
     */
    private int discipline = -1;
    /**
     * Row ids in the same order as the record spinners' items, so a spinner position maps straight
     * to an _id.
     */
    private ArrayList<Integer> recordIds = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.compare_side_by_side, container, false);
        getActivity().setTitle("Compare Items");
        if (database == null)
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
        // Usable-field selections are read from the same database, so the settings object needs it
        // before showFields runs.
        settings = new AppSettings();
        settings.setDatabase(database);

        disciplineSpinner = (Spinner) rootView.findViewById(R.id.compareDiscipline);
        firstSpinner = (Spinner) rootView.findViewById(R.id.compareFirst);
        secondSpinner = (Spinner) rootView.findViewById(R.id.compareSecond);
        fieldsLayout = (LinearLayout) rootView.findViewById(R.id.compareFields);
        // Each spinner reports to this fragment; onItemSelected tells them apart by comparing the
        // parent.
        disciplineSpinner.setAdapter(adapter(DISCIPLINES));
        disciplineSpinner.setOnItemSelectedListener(this);
        firstSpinner.setOnItemSelectedListener(this);
        secondSpinner.setOnItemSelectedListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Pairs with the openDatabase call in onCreateView; a failure is only logged, so
            // destruction still completes.
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }
    }

    private SimpleTextAdapter<String> adapter(String[] items) {
        // Every spinner here uses the same item and drop-down layouts.
        SimpleTextAdapter<String> adapter = new SimpleTextAdapter<>(getActivity(), R.layout.spinner_item, null, items);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        return adapter;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == disciplineSpinner) {
            // Reselecting the current discipline keeps both record lists and their selections as
            // they are.
            if (position != discipline) {
                discipline = position;
                loadRecords();
            }
        } else {
            // Either record spinner changed, so only the compared values are rebuilt.
            showFields();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Fills both record lists with the names of the chosen discipline; the second starts on the
     * second record so two different ones are compared.
     */
    private void loadRecords() {
        recordIds.clear();
        ArrayList<String> names = new ArrayList<>();
        Cursor cursor = null;
        try {
            // ORDER BY 2 sorts by the second selected column, the name, so the lists read
            // alphabetically; table and column names come only from the constant arrays.
            cursor = database.rawQuery("SELECT _id, " + NAMES[discipline] + " FROM " + TABLES[discipline] + " ORDER BY 2", null);
            while (cursor.moveToNext()) {
                recordIds.add(cursor.getInt(0));
                names.add(cursor.getString(1));
            }
        } catch (SQLException e) {
            // After a failure the lists keep the rows read so far, still paired index by index.
            DatabaseHelper.logSqlException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        String[] items = names.toArray(new String[0]);
        firstSpinner.setAdapter(adapter(items));
        secondSpinner.setAdapter(adapter(items));
        // New adapters start both spinners on the first record; with two or more records the
        // second moves on so two different ones are compared.
        if (items.length > 1)
            secondSpinner.setSelection(1);
        showFields();
    }

    /**
     * Labels for the discipline's detail fields, at the same indexes as COLUMNS; the loop in
     * showFields stops at the shorter of the two.
     */
    private String[] labels() {
        switch (discipline) {
            case 0: return AuricularQueries.getColumnHeadersWithImage();
            case 1: return ZangfuPathologyQueries.getSectionLabels();
            case 2: return FormulaQueries.getDisplayFieldNames();
            case 3: return MateriaMedicaQueries.columnLabelsUser();
            case 4: return PulseDiagRepository.getColumnLabelsWithImage();
            default: return TongueQueries.getColumnLabels();
        }
    }

    /**
     * A comma-separated list of field positions, such as "0,2,5"; null or blank means no
     * restriction.
     */
    private String usableFields() {
        switch (discipline) {
            case 0: return settings.getAuricularSelection();
            case 1: return settings.getDiagnosisSelection();
            case 2: return settings.getFormulasSelection();
            case 3: return settings.getHerbsSelection();
            case 4: return settings.getPulseDiagSelection();
            default: return settings.getTongueDiagSelection();
        }
    }

    /**
     * Reads one record's name and its text columns, in the order of COLUMNS; unused positions
     * stay null.
     */
    private String[] readRecord(int position) {
        String[] columns = COLUMNS[discipline];
        String[] values = new String[columns.length + 1];
        // Covers an empty list, where a spinner reports a negative position, so the caller still
        // gets an all-null array of the right length.
        if (position < 0 || position >= recordIds.size())
            return values;
        StringBuilder sql = new StringBuilder("SELECT ").append(NAMES[discipline]);
        for (String column : columns)
            sql.append(", ").append(column == null ? "NULL" : column);
        sql.append(" FROM ").append(TABLES[discipline]).append(" WHERE _id=?");
        Cursor cursor = null;
        try {
            // The _id is bound as an argument rather than pasted into the SQL.
            cursor = database.rawQuery(sql.toString(), new String[] { Integer.toString(recordIds.get(position)) });
            if (cursor.moveToFirst())
                for (int i = 0; i < values.length; i++)
                    values[i] = cursor.getString(i);
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return values;
    }

    private void showFields() {
        fieldsLayout.removeAllViews();
        // Nothing to compare before a discipline is loaded or when its table gave no rows.
        if (discipline < 0 || recordIds.isEmpty())
            return;
        String[] first = readRecord(firstSpinner.getSelectedItemPosition());
        String[] second = readRecord(secondSpinner.getSelectedItemPosition());
        // Header row of the two names, with no label; addRow sets it in bold.
        addRow(null, first[0], second[0]);

        String[] labels = labels();
        String usable = usableFields();
        String[] positions = (usable == null || usable.trim().length() == 0) ? new String[0] : usable.split(",");
        // Example: with setting "0, 2" for Tongue Diagnosis, positions are "0" and " 2"; trimmed,
        // they show label 0 and label 2, skipping 1 and 3.
        for (int i = 0; i < labels.length && i < COLUMNS[discipline].length; i++) {
            // Image or computed fields have no text column, so they are skipped even when the
            // setting lists them.
            if (COLUMNS[discipline][i] == null)
                continue;
            // An empty setting shows every field that has a column.
            boolean shown = positions.length == 0;
            for (String p : positions)
                if (p.trim().equals(Integer.toString(i)))
                    shown = true;
            if (shown)
                addRow(labels[i], first[i + 1], second[i + 1]);
        }
    }

    /**
     * A label over two columns, the first record's value on the left and the second's on the right.
     */
    private void addRow(String label, String left, String right) {
        if (label != null) {
            TextView labelView = new TextView(getActivity());
            labelView.setTypeface(Typeface.DEFAULT_BOLD);
            labelView.setPadding(0, 12, 0, 2);
            labelView.setText(label);
            fieldsLayout.addView(labelView);
        }
        LinearLayout row = new LinearLayout(getActivity());
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Width 0 with weight 1 splits the row into two equal halves, however long either value
        // is.
        for (String value : new String[] { left, right }) {
            TextView valueView = new TextView(getActivity());
            valueView.setPadding(0, 0, 8, 0);
            if (label == null)
                valueView.setTypeface(Typeface.DEFAULT_BOLD);
            // Missing records and SQL NULLs show as blank rather than as the word null.
            valueView.setText(value == null ? "" : value);
            row.addView(valueView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        fieldsLayout.addView(row);
    }
}
