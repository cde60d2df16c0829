package com.drasalin.tcmaid.quiz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.FormulaItem;
import com.drasalin.tcmaid.database.ItemRecord;
import com.drasalin.tcmaid.database.MateriaItem;
import com.drasalin.tcmaid.database.PathologyRecord;
import com.drasalin.tcmaid.database.PulseItem;
import com.drasalin.tcmaid.database.Question;
import com.drasalin.tcmaid.database.TongueItem;
import com.drasalin.tcmaid.database.ZoneRecord;
import com.drasalin.tcmaid.exceptions.StorageException;
import com.drasalin.tcmaid.exceptions.ValidationException;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The quiz run, shown by StartQuizClickListener once an area (Select Quiz tab), a quiz type and a
 * category (Specifics tab) are chosen. It builds a QuizConfig from the quiz definition of
 * R.xml.quizes picked by MainFragment2.area and typeId, loads the items into the static lists
 * QuizSession reads, deals QuizSession's questions and scores the answers. At the end the score is
 * shown and can be saved as a row of userDB.quizsessions.
 *
 * The definition's field picks the question text (QuizSession's answer style). Its aux field picks
 * how the user answers: 0 by tapping one of the choices A to D, 1 by typing the name and pressing
 * Enter.
 */
public class QuizRunFragment extends Fragment {

    // The items of the running quiz, one list per area; QuizSession indexes them directly.
    static ArrayList<ZoneRecord> auricularPoints = new ArrayList<>();
    static ArrayList<PathologyRecord> pathologyList = new ArrayList<>();
    static ArrayList<MateriaItem> materiaMedicaList = new ArrayList<>();
    static ArrayList<MateriaItem> materiaMedicaFavorites = new ArrayList<>();
    static ArrayList<FormulaItem> formulaList = new ArrayList<>();
    static ArrayList<FormulaItem> formulaFavorites = new ArrayList<>();
    static ArrayList<Question> pointLocationList = new ArrayList<>();
    static ArrayList<PulseItem> pulseList = new ArrayList<>();
    static ArrayList<TongueItem> tongueList = new ArrayList<>();
    static ArrayList<ItemRecord> itemList = new ArrayList<>();

    /**
     * Values bound to the "?" of the quiz query: the category name, or the favourite ids.
     */
    static String[] sqlArgs = new String[0];

    View rootView;
    SQLiteDatabase database;
    private AppSettings settings;
    QuizConfig quizConfig;
    QuizSession questionEngine;
    TextView questionView;
    TextView statusView;
    RadioGroup answerGroup;
    RadioButton[] answerButtons;
    EditText fillInBlankInput;
    /**
     * Returned by the keyboard touch listener, so the touched view still handles the touch.
     */
    boolean falseFlag = false;
    /**
     * Time of the last tap on the score dialog; the save and continue buttons ignore a tap that
     * follows the previous one by less than 1500 ms.
     */
    long startTime;
    private boolean typedAnswers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.quizrun, container, false);
        getActivity().setTitle(getString(R.string.quiz_yourself));

        questionView = (TextView) rootView.findViewById(R.id.quizQuestion);
        statusView = (TextView) rootView.findViewById(R.id.quizStatus);
        answerGroup = (RadioGroup) rootView.findViewById(R.id.quizAnswers);
        answerButtons = new RadioButton[] {
                (RadioButton) rootView.findViewById(R.id.quizAnswerA),
                (RadioButton) rootView.findViewById(R.id.quizAnswerB),
                (RadioButton) rootView.findViewById(R.id.quizAnswerC),
                (RadioButton) rootView.findViewById(R.id.quizAnswerD) };
        for (RadioButton button : answerButtons)
            button.setOnClickListener(new RadioClearClickListener(this));
        fillInBlankInput = (EditText) rootView.findViewById(R.id.quizFillIn);
        fillInBlankInput.setOnKeyListener(new EnterKeyListener(this));
        fillInBlankInput.setOnClickListener(new ShowKeyboardClickListener(this));

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new BackKeyListener(this));

        // 2 is the run tab: leaving it without the score dialog makes the Specifics tab say so.
        MainFragment2.lastTapIndex = 2;
        MainFragment2.quizRunning = true;

        if (database == null)
            openDatabase();
        startQuiz();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }
    }

    private void openDatabase() {
        database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
        settings = new AppSettings();
        settings.setDatabase(database);
    }

    /**
     * Builds the quiz from the chosen definition and category, loads its items and deals the first
     * question. A quiz without items is refused and the Specifics tab comes back.
     */
    private void startQuiz() {
        quizConfig = new QuizConfig();
        quizConfig.setTitle(MainFragment2.typeName);
        quizConfig.setCategory(MainFragment2.categoryName);
        switch (MainFragment2.area) {
            case 0:
                setDefinition(MainFragment2.auricularQuizSelects, MainFragment2.auricularQuizWheres, MainFragment2.auricularQuizRandomWheres,
                        MainFragment2.auricularQuizFavoriteWheres, MainFragment2.auricularQuizQuestions, MainFragment2.auricularQuizFields,
                        MainFragment2.auricularQuizAuxFields, settings.getAuricularFavorites());
                break;
            case 1:
                setDefinition(MainFragment2.diagnosisQuizSelects, MainFragment2.diagnosisQuizWheres, MainFragment2.diagnosisQuizRandomWheres,
                        MainFragment2.diagnosisQuizFavoriteWheres, MainFragment2.diagnosisQuizQuestions, MainFragment2.diagnosisQuizFields,
                        MainFragment2.diagnosisQuizAuxFields, settings.getDiagnosisFavorites());
                break;
            case 2:
                setDefinition(MainFragment2.herbQuizSelects, MainFragment2.herbQuizWheres, MainFragment2.herbQuizRandomWheres,
                        MainFragment2.herbQuizFavoriteWheres, MainFragment2.herbQuizQuestions, MainFragment2.herbQuizFields,
                        MainFragment2.herbQuizAuxFields, settings.getHerbFavorites());
                break;
            case 3:
                setDefinition(MainFragment2.formulaQuizSelects, MainFragment2.formulaQuizWheres, MainFragment2.formulaQuizRandomWheres,
                        MainFragment2.formulaQuizFavoriteWheres, MainFragment2.formulaQuizQuestions, MainFragment2.formulaQuizFields,
                        MainFragment2.formulaQuizAuxFields, settings.getFormulaFavorites());
                break;
            case 4:
                setDefinition(MainFragment2.pointQuizSelects, MainFragment2.pointQuizWheres, MainFragment2.pointQuizRandomWheres,
                        MainFragment2.pointQuizFavoriteWheres, MainFragment2.pointQuizQuestions, MainFragment2.pointQuizFields,
                        MainFragment2.pointQuizAuxFields, settings.getPointFavorites());
                break;
            case 5:
                setDefinition(MainFragment2.pulseQuizSelects, MainFragment2.pulseQuizWheres, MainFragment2.pulseQuizRandomWheres,
                        MainFragment2.pulseQuizFavoriteWheres, MainFragment2.pulseQuizQuestions, MainFragment2.pulseQuizFields,
                        MainFragment2.pulseQuizAuxFields, "");
                break;
            case 6:
                setDefinition(MainFragment2.tongueQuizSelects, MainFragment2.tongueQuizWheres, MainFragment2.tongueQuizRandomWheres,
                        MainFragment2.tongueQuizFavoriteWheres, MainFragment2.tongueQuizQuestions, MainFragment2.tongueQuizFields,
                        MainFragment2.tongueQuizAuxFields, "");
                break;
            default:
                setDefinition(MainFragment2.studyHallQuizSelects, MainFragment2.studyHallQuizWheres, MainFragment2.studyHallQuizRandomWheres,
                        MainFragment2.studyHallQuizFavoriteWheres, MainFragment2.studyHallQuizQuestions, MainFragment2.studyHallQuizFields,
                        MainFragment2.studyHallQuizAuxFields, "");
                break;
        }
        loadItems(database);

        typedAnswers = quizConfig.getAuxField() == 1;
        answerGroup.setVisibility(typedAnswers ? View.GONE : View.VISIBLE);
        fillInBlankInput.setVisibility(typedAnswers ? View.VISIBLE : View.GONE);

        questionEngine = new QuizSession(quizConfig.getField(), false, false, settings.getRandomQuizCount(),
                false, database, MainFragment2.categoryId, false);
        if (questionEngine.getItemCount(false) == 0) {
            AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
            dlg.setTitle("Attention:");
            dlg.setCanceledOnTouchOutside(false);
            dlg.setCancelable(false);
            dlg.setMessage("There are no quiz items for " + MainFragment2.categoryName + ". Please select other criteria.");
            dlg.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new ResetFragmentDialogListener(this));
            dlg.show();
            return;
        }
        questionEngine.startTimer();
        nextQuestion();
    }

    /**
     * Takes the definition of the chosen quiz type: typeId is its spinner position, and position 0
     * is the title list's prompt, which has no definition. "N Random ..." categories use the random
     * clause limited to N ("All Random ..." and "Random ..." to every item), "N Favorite ..." the favourite clause
     * over the saved ids, and any other category the category clause.
     */
    private void setDefinition(ArrayList<String> selects, ArrayList<String> wheres, ArrayList<String> randomWheres,
                               ArrayList<String> favoriteWheres, ArrayList<String> questions, ArrayList<Integer> fields,
                               ArrayList<Integer> auxFields, String favoriteIds) {
        int typeIndex = MainFragment2.typeId - 1;
        quizConfig.setSelect(selects.get(typeIndex));
        quizConfig.setWhere(wheres.get(typeIndex));
        quizConfig.setRandomWhere(randomWheres.get(typeIndex));
        quizConfig.setFavoriteWhere(favoriteWheres.get(typeIndex));
        quizConfig.setQuestion(questions.get(typeIndex));
        quizConfig.field = fields.get(typeIndex);
        quizConfig.auxField = auxFields.get(typeIndex);

        String category = MainFragment2.categoryName == null ? "" : MainFragment2.categoryName;
        String clause;
        if (category.startsWith("Random ") || category.contains(" Random ")) {
            int count = -1;     // LIMIT -1: every item
            String number = category.substring(0, category.indexOf(' '));
            if (number.matches("\\d+"))
                count = Integer.parseInt(number);
            clause = String.format(Locale.US, quizConfig.getRandomWhere(), count);
            sqlArgs = new String[0];
        } else if (category.contains(" Favorite ")) {
            sqlArgs = (favoriteIds == null || favoriteIds.trim().length() == 0) ? new String[0] : favoriteIds.trim().split("\\s*,\\s*");
            StringBuilder marks = new StringBuilder();
            for (int k = 0; k < sqlArgs.length; k++)
                marks.append(k == 0 ? "?" : ",?");
            clause = String.format(Locale.US, quizConfig.getFavoriteWhere(), marks);
        } else {
            clause = quizConfig.getWhere();
            sqlArgs = new String[] { category };
        }
        quizConfig.setSql(quizConfig.getSelect() + " " + clause);
    }

    /**
     * Fills the list of the current area from the quiz query.
     */
    private void loadItems(SQLiteDatabase db) {
        switch (MainFragment2.area) {
            case 2:
                MainFragment2.patientComplaint = quizConfig.getSql();
                loadMateriaMedica(db, false);
                return;
            case 3:
                MainFragment2.formulaSource = quizConfig.getSql();
                loadFormulas(db, false);
                return;
            case 4:
                MainFragment2.diseaseCause = quizConfig.getSql();
                loadPointsLocations(db, MainFragment2.categoryId);
                return;
        }
        Cursor cursor = query(db, quizConfig.getSql(), sqlArgs);
        auricularPoints.clear();
        pathologyList.clear();
        pulseList.clear();
        tongueList.clear();
        itemList.clear();
        if (cursor == null)
            return;
        while (cursor.moveToNext()) {
            switch (MainFragment2.area) {
                case 0:
                    auricularPoints.add(new ZoneRecord(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4)));
                    break;
                case 1:
                    pathologyList.add(new PathologyRecord(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4)));
                    break;
                case 5:
                    pulseList.add(new PulseItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6)));
                    break;
                case 6:
                    tongueList.add(new TongueItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
                    break;
                case 7:
                    itemList.add(new ItemRecord(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4), cursor.getString(5)));
                    break;
            }
        }
        cursor.close();
    }

    /**
     * Runs the herb quiz query kept in MainFragment2.patientComplaint into the full list, or into
     * the favourites list when favorites is set.
     */
    static void loadMateriaMedica(SQLiteDatabase db, boolean favorites) {
        ArrayList<MateriaItem> list = favorites ? materiaMedicaFavorites : materiaMedicaList;
        list.clear();
        Cursor cursor = query(db, MainFragment2.patientComplaint, sqlArgs);
        if (cursor == null)
            return;
        while (cursor.moveToNext())
            list.add(new MateriaItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7)));
        cursor.close();
    }

    /**
     * Runs the formula quiz query kept in MainFragment2.formulaSource into the full list, or into
     * the favourites list when favorites is set.
     */
    static void loadFormulas(SQLiteDatabase db, boolean favorites) {
        ArrayList<FormulaItem> list = favorites ? formulaFavorites : formulaList;
        list.clear();
        Cursor cursor = query(db, MainFragment2.formulaSource, sqlArgs);
        if (cursor == null)
            return;
        while (cursor.moveToNext())
            list.add(new FormulaItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7)));
        cursor.close();
    }

    /**
     * Runs the point quiz query kept in MainFragment2.diseaseCause. A query that takes no values of
     * its own is given the category id.
     */
    static void loadPointsLocations(SQLiteDatabase db, int categoryId) {
        pointLocationList.clear();
        String[] args = sqlArgs.length == 0 && MainFragment2.diseaseCause.indexOf('?') >= 0
                ? new String[] { Integer.toString(categoryId) } : sqlArgs;
        Cursor cursor = query(db, MainFragment2.diseaseCause, args);
        if (cursor == null)
            return;
        while (cursor.moveToNext())
            pointLocationList.add(new Question(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getString(6)));
        cursor.close();
    }

    private static Cursor query(SQLiteDatabase db, String sql, String[] args) {
        try {
            return db.rawQuery(sql, args);
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
            return null;
        }
    }

    /**
     * Shows the next question, or the score when every item has been asked.
     */
    private void nextQuestion() {
        String text;
        try {
            text = questionEngine.getNextQuestion2(false, false, false, quizConfig);
        } catch (StorageException e) {
            showError("Quiz question", e.getMessage());
            return;
        }
        if (text == null) {
            showScore();
            return;
        }
        questionView.setText(quizConfig.question + "\n\n" + text);
        answerButtons[0].setText(questionEngine.getOptionA(false, false, true, ""));
        answerButtons[1].setText(questionEngine.getOptionB(false, false, true, ""));
        answerButtons[2].setText(questionEngine.getOptionC(false, false, true, ""));
        answerButtons[3].setText(questionEngine.getOptionD(false, false, true, ""));
        int[] used = { questionEngine.indexA, questionEngine.indexB, questionEngine.indexC, questionEngine.indexD };
        for (int i = 0; i < answerButtons.length; i++)
            answerButtons[i].setVisibility(used[i] == -1 ? View.GONE : View.VISIBLE);
    }

    /**
     * A tapped choice A to D is scored, then the next question follows.
     */
    void onRadioButtonClick(View button) {
        int given = 0;
        while (given < answerButtons.length && answerButtons[given] != button)
            given++;
        String answer = answerButtons[questionEngine.correctButton].getText().toString().trim();
        try {
            showResult(questionEngine.isAnswerCorrect2(false, given), answer);
        } catch (ValidationException e) {
            showError("Quiz answer", e.getMessage());
        }
    }

    /**
     * The typed answer is scored, then the next question follows.
     */
    void retryQuestion() {
        String typed = fillInBlankInput.getText().toString().trim();
        if (typed.length() == 0)
            return;
        String answer = answerButtons[questionEngine.correctButton].getText().toString().trim();
        fillInBlankInput.setText("");
        try {
            showResult(questionEngine.isAnswerCorrect3(false, typed), answer);
        } catch (ValidationException e) {
            showError("Quiz answer", e.getMessage());
        }
    }

    /**
     * The right answer is shown after a miss only when "Show answers" is checked.
     */
    private void showResult(boolean correct, String answer) {
        if (correct)
            statusView.setText("Correct!");
        else if (MainFragment2.showAnswers)
            statusView.setText("Incorrect. The answer was " + answer.substring(answer.indexOf(". ") + 2));
        else
            statusView.setText("Incorrect.");
        nextQuestion();
    }

    private void showScore() {
        questionEngine.stopTimer();
        MainFragment2.quizRunning = false;
        answerGroup.setVisibility(View.GONE);
        fillInBlankInput.setVisibility(View.GONE);
        questionView.setText(questionEngine.getScoreText());

        AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
        dlg.setTitle("Quiz Finished");
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        String missed = questionEngine.getMissedAnswers();
        dlg.setMessage(questionEngine.getScoreText() + (missed.length() > 0 ? "\n\nMissed: " + missed.replace(";", ", ") : ""));
        dlg.setButton(DialogInterface.BUTTON_POSITIVE, "Save", new DebouncedSaveListener(this, database));
        dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Don't Save", new DebouncedContinueListener(this));
        dlg.show();
    }

    private void showError(String title, String message) {
        AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
        dlg.setTitle("Attention:");
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.setMessage("The quiz could not go on. Send a report?");
        dlg.setButton(DialogInterface.BUTTON_POSITIVE, "Report", new ReportErrorListener(this, title, message));
        dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Quit", new ContinueDialogListener(this));
        dlg.show();
    }

    /**
     * Leaves the run and goes back to the Specifics tab.
     */
    final void exitQuiz() {
        getFragmentManager().popBackStack();
    }
}
