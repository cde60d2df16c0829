/*
 * Runs one multiple-choice quiz session over the item area picked by the static MainFragment2.area
 * (0 to 7), reading its items from static lists held by QuizRunFragment. The constructor sizes the
 * session and keeps one asked flag per item position. Each round, getNextQuestion2 calls
 * shakeTheDice2, which picks an unasked item as the right answer, puts it on a random button and
 * fills the other buttons with distinct distractors; it then returns the prompt text that
 * answerStyle selects. getOptionA to getOptionD turn the indexA to indexD picks into button
 * labels, and isAnswerCorrect2 or isAnswerCorrect3 grades the reply, counting misses and recording
 * the missed ids and answer texts that getScoreText, getMissedAnswers and getMissedIds later
 * summarise. These methods share the index fields and read the static lists each time they are
 * called, so one round runs in order: getNextQuestion2, then the option getters, then a grading
 * method.
 */
package com.drasalin.tcmaid.quiz;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.database.DatabaseHelper;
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
import com.drasalin.tcmaid.misc.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Holds all per-run state as instance fields. It reads static fields of MainFragment2 and
 * QuizRunFragment, and shakeTheDice2 and getNextQuestion2 also write some of them.
 */
public class QuizSession {
    /**
     * Last area 7 item looked up. Each of the current fields below is overwritten by whichever
     * method last fetched an item of its type, so its value reflects only the most recent lookup.
     */
    ItemRecord currentTpw;
    /**
     * Last tongue item looked up (area 6).
     */
    TongueItem currentTongue;
    /**
     * Last pulse item looked up (area 5).
     */
    PulseItem currentPulse;
    /**
     * Last formula looked up (area 3), from the main list or the favorites list, whichever that
     * lookup used; the category checks in shakeTheDice2 also use it as a scratch variable.
     */
    FormulaItem currentFormula;
    /**
     * Last materia medica item looked up (area 2); like currentFormula, it is also reused as
     * scratch during distractor checks.
     */
    MateriaItem currentMateria;
    /**
     * Last pathology record looked up (area 1).
     */
    PathologyRecord currentZangfu;
    /**
     * Last auricular record looked up (area 0).
     */
    ZoneRecord currentAuricular;
    /**
     * Last point location looked up (area 4), typed as Question.
     */
    Question currentItem;
    /**
     * Set to true after a wrong reply and back to false by a correct one. When
     * MainFragment2.trackAnswers is on, it stops repeat misses on the same question from being
     * counted or recorded again.
     */
    boolean answered;

    /**
     * chosenIndex and correctIndex both hold the list position of the item drawn as the right
     * answer. indexA to indexD hold what each button shows: a list position in areas 0 to 6, or an
     * option number in area 7 (0 = right answer, 1 to 3 = distractors). A value of -1 marks a
     * button with nothing dealt.
     */
    int chosenIndex, correctIndex , indexA, indexB, indexC, indexD;
    /**
     * Button number, 0 to 3 for A to D, that holds the right answer. isAnswerCorrect2 compares the
     * reply with it.
     */
    int correctButton;
    /**
     * Wrong replies counted by the grading methods. The score is questionTotal minus this.
     */
    int wrongCount;
    /**
     * Questions dealt so far by shakeTheDice2. For shuffled area 4 quizzes it ends the session
     * once it reaches maxQuestions.
     */
    int shakeCount;

    // Truth values used for the flags
    boolean yes = true;
    /**
     * Instance values used throughout in place of the literals true and false; no is false because
     * it negates yes.
     */
    boolean no = ! yes;

    /**
     * Database handle passed on to the QuizRunFragment load calls.
     */
    SQLiteDatabase database;

    /**
     * Start instant in milliseconds, set by startTimer.
     */
    long startTime;
    /**
     * Whole seconds from startTimer to the latest stopTimer call; 0 until stopTimer runs.
     */
    int elapsedSeconds;
    /**
     * Number of questions in the session and the size of askedFlags. It comes from getItemCount,
     * which returns maxQuestions instead of a list size for shuffled area 4.
     */
    int questionTotal;
    /**
     * Question cap. shakeTheDice2 compares shakeCount with it for shuffled point quizzes, and
     * getNextQuestion2 formats it into the ORDER BY part of the rebuilt random query.
     */
    int maxQuestions;
    /**
     * Category id passed to QuizRunFragment.loadPointsLocations when a shuffled point quiz
     * reloads.
     */
    int categoryId;
    /**
     * Chooses which field of the right answer becomes the prompt in getNextQuestion2. Style 0
     * gives an empty prompt, and each area maps the other numbers to fields in its own way.
     */
    int answerStyle;

    /**
     * Needed, together with the filtering flag, before getNextQuestion2 rewrites the random-order
     * query in answer style 7.
     */
    boolean useRandomOrder;
    /**
     * When true, the right answer, and every distractor unless the favorites sizes replace the
     * range, are drawn from only the first maxChoices list positions. For area 4 it also makes
     * each round reset all asked flags.
     */
    boolean shuffled;
    boolean reviewMode;

    /**
     * Package-visible filter text copied into MainFragment2.diseaseCause before each shuffled
     * point reload in shakeTheDice2.
     */
    String savedFilter;

    /**
     * One flag per item position, parallel to the area's item list. A flag is false until that
     * item has been the right answer of a dealt question.
     */
    ArrayList<Boolean> askedFlags;
    // answers the user missed
    ArrayList<String> missedAnswers;
    // ids of the items the user missed
    ArrayList<Integer> missedIndexes;

    /**
     * Leaves askedFlags and both missed lists null. Dealing and grading both use these lists, so
     * they need the full constructor.
     */
    public QuizSession() {
    }

    /**
     * Stores the settings, sizes the session with getItemCount and adds one false asked flag per
     * item. setDealerChoice picks the favorites lists over the main lists for materia medica and
     * formulas, and setRandomOrder is kept as useRandomOrder.
     */
    public QuizSession(int answerStyle, boolean shuffled, boolean setRandomOrder,
                       int maxQuestions, boolean reviewMode,
                       SQLiteDatabase database, int categoryId, boolean setDealerChoice) {
        this.maxQuestions = maxQuestions;
        this.categoryId = categoryId;
        this.answerStyle = answerStyle;
        this.useRandomOrder = setRandomOrder;
        // shuffled must be assigned before the getItemCount call below, because getItemCount reads
        // it to swap the point count for maxQuestions.
        this.shuffled = shuffled;
        this.reviewMode = reviewMode;
        this.database = database;

        // How many items to test on when we're done?
        questionTotal = getItemCount( setDealerChoice );

        // The argument is only the initial capacity. The list stays empty until the loop adds one
        // flag per item.
        askedFlags = new ArrayList<>(questionTotal);
        missedAnswers = new ArrayList<>();
        missedIndexes = new ArrayList<>();

        // This should be a 1:1 match between our ArrayList and the data in our result
        // set from the database.
        for (int i = 0; i < questionTotal; i++) {
            // Every branch adds exactly one false flag. Since questionTotal came from the size of
            // the same list, positions 0 to questionTotal - 1 are in range, and the lookups only
            // leave each current field on the last item of its list.
            switch (MainFragment2.area) {
                case 0:
                    currentAuricular = QuizRunFragment.auricularPoints.get(i);
                    askedFlags.add(no);
                    break;
                case 1:
                    currentZangfu = QuizRunFragment.pathologyList.get(i);
                    askedFlags.add(no);
                    break;
                case 2:
                    // Uses the favorites list exactly when getItemCount did, so the position stays
                    // inside the size that set questionTotal.
                    if( setDealerChoice )
                        currentMateria = QuizRunFragment.materiaMedicaFavorites.get(i);
                    else
                        currentMateria = QuizRunFragment.materiaMedicaList.get(i);
                    askedFlags.add(no);
                    break;
                case 3:
                    if( setDealerChoice )
                        currentFormula = QuizRunFragment.formulaFavorites.get(i);
                    else
                        currentFormula = QuizRunFragment.formulaList.get(i);
                    askedFlags.add(no);
                    break;
                // Point locations read no list here. When shuffled sets questionTotal to
                // maxQuestions, no position past the end of the point list is touched.
                case 4:
                    askedFlags.add(no);
                    break;
                case 5:
                    currentPulse = QuizRunFragment.pulseList.get(i);
                    askedFlags.add(no);
                    break;
                case 6:
                    currentTongue = QuizRunFragment.tongueList.get(i);
                    askedFlags.add(no);
                    break;
                case 7:
                    currentTpw = QuizRunFragment.itemList.get(i);
                    askedFlags.add(no);
                    break;
                default:
                    askedFlags.add(no);
                    break;
            } // end switch()
        } // end for()

        // A new session starts with no questions dealt and no misses counted.
        shakeCount = 0;
        wrongCount = 0;

    } // end QuizSession()

    /**
     * Preps and loads data for the next question.
     * @param isDealersChoice True if we include favorites, else False
     * @return True if I have another unasked question to ask, else False
     */
    boolean shakeTheDice2(boolean isDealersChoice, boolean filterApplied,
                          boolean allowRandomQuiz){
        // Stays false when every flag is already set. Nothing below runs in that case, and the
        // method reports that the quiz is over.
        boolean keepAsking = no;

        // Reset all buttons
        indexA = indexB = indexC = indexD = -1;
        // Choices per question: four, or fewer when the session has fewer items. For example, 3
        // items give 3 buttons. Area 7 later replaces this with the option count of each drawn
        // item.
        int maxChoices = questionTotal;
		if( questionTotal >= 4 ) maxChoices = 4;

        // A new unseeded generator on each call, so no two deals need repeat.
        Random rand = new Random();

        // in case someone answers a question out of order
        for (int i = 0; i < questionTotal; i++) {
            // Any one false flag, wherever it sits, keeps the quiz going.
            if (!askedFlags.get(i)) {
                // we found a question that was not yet asked
                keepAsking = yes;
                break;
            } // end if()
        } // end for()

        // Shuffled point quizzes recycle their flags each round. They end only when shakeCount
        // reaches maxQuestions; otherwise the list is reloaded and every flag is cleared before
        // the draw.
        if( keepAsking )
            if( shuffled && MainFragment2.area == 4 ) {
                // shakeCount counts dealt questions, so with maxQuestions 10 the eleventh call
                // returns false here.
                if (shakeCount == maxQuestions)
                    return no;

                // Reload the point locations using the saved filter
                MainFragment2.diseaseCause = savedFilter;
                // MainFragment2.diseaseCause is assigned just before this call, so it holds
                // savedFilter while the load runs. The load happens before the flags are cleared
                // and before any position is drawn.
                QuizRunFragment.loadPointsLocations(database, categoryId);

                // Mark every question as unasked again
                for (int i = 0; i < questionTotal; i++){
                    // Removing the last flag and inserting false at the front, questionTotal
                    // times, replaces every flag with false and keeps the size. For example,
                    // [true, false, true] becomes [false, false, false] after three passes.
                    askedFlags.remove(askedFlags.size() - 1);
                    askedFlags.add(0, no);
                }
            } // end if()

        // Phase one places the right answer on one button; phase two below fills the rest.
        if (keepAsking) {
            // limit is the exclusive upper bound for every random position drawn below. Its value
            // carries from phase one into phase two unless a later branch resets it.
            int limit, whichButton = 0, whichQuestion;
            boolean qFound = no;

            // Shuffled quizzes draw the right answer from only the first maxChoices positions;
            // otherwise any position from 0 to questionTotal - 1 can come up. For example, a
            // shuffled quiz with four choices draws from 0 to 3.
            if( shuffled )
                limit = maxChoices;
            else
                limit = questionTotal;

            // Redraws at random until it lands on a position whose flag is false.
            while( ! qFound ) {

                // Pick item A
                whichQuestion = rand.nextInt(limit);
                // chosenIndex is set before the flag check because getOptionCount reads it to
                // count the options of the item just drawn.
                chosenIndex = whichQuestion;

                // Item types decide how many choices they offer
                if( MainFragment2.area == 7 ) maxChoices = getOptionCount();

                // Check if we already asked this question earlier...
                if (!askedFlags.get(whichQuestion)) {
                    // start placing the right answer in one of the buttons
                    whichButton = rand.nextInt(maxChoices);
                    // Only the drawn button receives the item, and the other three stay -1 for
                    // phase two. In area 7 that button's value becomes 0, the right answer's
                    // option number, while correctIndex keeps the item's list position.
                    switch (whichButton) {
                        case 0:
                            correctButton = whichButton;
                            indexA = whichQuestion;
                            correctIndex = whichQuestion;
                            // In area 7 buttons hold option numbers, not list positions, and
                            // option 0 makes getOptionA show getAnswer.
                            if( MainFragment2.area == 7 ) indexA = 0;
                            break;
                        case 1:
                            correctButton = whichButton;
                            indexB = whichQuestion;
                            correctIndex = whichQuestion;
                            if( MainFragment2.area == 7 ) indexB = 0;
                            break;
                        case 2:
                            correctButton = whichButton;
                            indexC = whichQuestion;
                            correctIndex = whichQuestion;
                            if( MainFragment2.area == 7 ) indexC = 0;
                            break;
                        case 3:
                            correctButton = whichButton;
                            indexD = whichQuestion;
                            correctIndex = whichQuestion;
                            if( MainFragment2.area == 7 ) indexD = 0;
                            break;
                        default:
                            break;
                    } // end switch()

                    // mark the question as asked
                    askedFlags.set(whichQuestion, yes);
                    // Ends phase one. The flag set just above stops this item from being the right
                    // answer again in later rounds.
                    qFound = yes;

                } // end if(not askedFlags())

            } // end while(!q_found)

            // Let's place the other choices in....
            qFound = false;

            // Window for unshuffled area 4 distractors: a candidate must lie between chosenIndex -
            // offsetMin and chosenIndex + offsetMax, both ends included.
            int offsetMax = 0;
            int offsetMin = 0;
            // Each pass draws one candidate for the first empty button, in order A, B, C, D. Any
            // failed rule restarts the pass with continue, and the switch at the bottom ends the
            // loop once as many buttons as maxChoices are filled.
            while( ! qFound ) {
                // Use random for possible answers

                if( isDealersChoice ) {
                    // For dealer's choice, the distractor range becomes the favorites list size.
                    // This replaces the shuffled or questionTotal bound carried over from phase
                    // one.
                    switch( MainFragment2.area ) {
                        case 2:
                            limit = QuizRunFragment.materiaMedicaFavorites.size();
                            break;
                        case 3:
                            limit = QuizRunFragment.formulaFavorites.size();
                            break;
                    }
                }

                // A filter also points the range at the favorites list sizes for materia medica
                // and formulas.
                if( filterApplied ) {
                    switch( MainFragment2.area ) {
                        case 2:
                            limit = QuizRunFragment.materiaMedicaFavorites.size();
                            break;
                        case 3:
                            limit = QuizRunFragment.formulaFavorites.size();
                            break;
                    }
                }

                // Unshuffled point quizzes keep distractors next to the right answer in list
                // order. The window spans maxChoices positions and never runs past either end of
                // the list.
                if( MainFragment2.area == 4 && ! shuffled ) {

                    // Position of the last point. The last two window cases below keep the window
                    // from running past it.
                    int bottom = QuizRunFragment.pointLocationList.size() - 1;
                    // If we are at the start (begin of our range), then I want all other choices ABOVE...
                    if( chosenIndex == 0 ) {
                        // At position 0 the window is 0 to maxChoices - 1, for example 0 to 3 with
                        // four choices.
                        offsetMin = 0;
                        offsetMax = maxChoices - 1;
                    } else if ( chosenIndex == 1 ) {
                        // At position 1 the window runs from one below to maxChoices - 2 above, so
                        // with four choices it is 0 to 3.
                        offsetMin = 1;
                        offsetMax = maxChoices - 2;
                    } else if ( chosenIndex == bottom ) {
                        // At the last position the window reaches maxChoices - 1 below. With
                        // bottom 20 and four choices it is 17 to 20.
                        offsetMin = maxChoices - 1;
                        offsetMax = 0;
                    } else if ( chosenIndex == bottom - 1 ) {
                        // Next to last, the window runs two below and one above. With bottom 20
                        // and chosenIndex 19 it is 17 to 20.
                        offsetMin = maxChoices - 2;
                        offsetMax = 1;
                    } else {
                        // We are somewhere between the upper 1st 2 and the last 2 - Any of these either OK.
                        int swFlip = rand.nextInt(2);

                        // In the middle, the four-slot window leans one way at random. For
                        // chosenIndex 10 it is 9 to 12 or 8 to 11. The flip happens again on every
                        // pass of the loop, so the window can shift between one distractor and the
                        // next.
                        switch( swFlip ) {
                            case 0:
                                offsetMin = 1;
                                offsetMax = 2;
                                break;
                            case 1:
                                offsetMin = 2;
                                offsetMax = 1;
                                break;
                        }
                    }

                }

                // Fills button A unless it already holds the right answer.
                if( indexA == -1 ) {

                    // In area 7 a candidate is an option number of the drawn item, so the bound is
                    // its option count. For example, with three options it draws 0 to 2.
                    if( MainFragment2.area == 7 )
                        limit = getOptionCount();

                    // Random.nextInt needs a positive bound and throws IllegalArgumentException
                    // when limit is 0.
                    whichQuestion = rand.nextInt(limit);
                    // Dealer's choice materia medica candidates are compared by category name,
                    // ignoring case. A candidate is rejected when it shares a category with the
                    // right answer or with a distractor already placed.
                    if( MainFragment2.area == 2 && isDealersChoice ) {
                        // Check if question is the same as previous question
                        currentMateria = QuizRunFragment.materiaMedicaFavorites.get(correctIndex);
                        // Category of the right answer. currentMateria serves here only as a
                        // scratch variable and is overwritten on the next line.
                        String target = currentMateria.getCategoryName();
                        currentMateria = QuizRunFragment.materiaMedicaFavorites.get(whichQuestion);
                        String now = currentMateria.getCategoryName();
                        // Same category as the right answer, so draw again. Names that differ only
                        // in letter case count as the same.
                        if( now.equalsIgnoreCase(target) )
                            continue;

                        // Is this question in the mix? It should not be...
                        if( correctIndex != indexB && indexB > -1 ) {
                            // Each filled button other than the right answer's is checked. The
                            // pass restarts if the candidate shares that button's category, or if
                            // that button already shares the right answer's category.
                            currentMateria = QuizRunFragment.materiaMedicaFavorites.get(indexB);
                            target = currentMateria.getCategoryName();
                            if( now.equalsIgnoreCase(target)
                                    || currentMateria.getCategoryName().equalsIgnoreCase(
                                            QuizRunFragment.materiaMedicaFavorites.get(correctIndex).getCategoryName()) )
                                continue;
                        }
                        // Same test against button C, run only once C holds a distractor (index
                        // above -1).
                        if( correctIndex != indexC && indexC > -1 ) {
                            currentMateria = QuizRunFragment.materiaMedicaFavorites.get(indexC);
                            target = currentMateria.getCategoryName();
                            if( now.equalsIgnoreCase(target)
                                    || currentMateria.getCategoryName().equalsIgnoreCase(
                                    QuizRunFragment.materiaMedicaFavorites.get(correctIndex).getCategoryName()) )
                                continue;
                        }
                        // Same test against button D, again only once D holds a distractor.
                        if( correctIndex != indexD && indexD > -1 ) {
                            currentMateria = QuizRunFragment.materiaMedicaFavorites.get(indexD);
                            target = currentMateria.getCategoryName();
                            if( now.equalsIgnoreCase(target)
                                    || currentMateria.getCategoryName().equalsIgnoreCase(
                                    QuizRunFragment.materiaMedicaFavorites.get(correctIndex).getCategoryName()) )
                                continue;
                        }
                    } // End if( Materia Medica )

                    // Dealer's choice formulas repeat the materia medica checks on
                    // formulaFavorites, using category names and currentFormula as scratch.
                    if( MainFragment2.area == 3 && isDealersChoice ) {
                        // Check if question is the same as previous question
                        currentFormula = QuizRunFragment.formulaFavorites.get(correctIndex);
                        // Category of the right formula, used as the first comparison target.
                        String target = currentFormula.getCategoryName();
                        currentFormula = QuizRunFragment.formulaFavorites.get(whichQuestion);
                        String now = currentFormula.getCategoryName();
                        // Candidate in the right formula's category, so draw again.
                        if( now.equalsIgnoreCase(target))
                            continue;

                        // Is this question in the mix? It should not be...
                        if( correctIndex != indexB && indexB > -1 ) {
                            currentFormula = QuizRunFragment.formulaFavorites.get(indexB);
                            target = currentFormula.getCategoryName();
                            if( now.equalsIgnoreCase(target)
                                    || currentFormula.getCategoryName().equalsIgnoreCase(
                                    QuizRunFragment.formulaFavorites.get(correctIndex).getCategoryName()) )
                                continue;
                        }
                        if( correctIndex != indexC && indexC > -1 ) {
                            currentFormula = QuizRunFragment.formulaFavorites.get(indexC);
                            target = currentFormula.getCategoryName();
                            if( now.equalsIgnoreCase(target)
                                    || currentFormula.getCategoryName().equalsIgnoreCase(
                                    QuizRunFragment.formulaFavorites.get(correctIndex).getCategoryName()) )
                                continue;
                        }
                        if( correctIndex != indexD && indexD > -1 ) {
                            currentFormula = QuizRunFragment.formulaFavorites.get(indexD);
                            target = currentFormula.getCategoryName();
                            if( now.equalsIgnoreCase(target)
                                    || currentFormula.getCategoryName().equalsIgnoreCase(
                                    QuizRunFragment.formulaFavorites.get(correctIndex).getCategoryName()) )
                                continue;
                        }
                    } // End if( Formula )

                    // Points must stay in the range around the correct one
                    if( MainFragment2.area == 4 && ! shuffled
                            && ( whichQuestion < chosenIndex - offsetMin || whichQuestion > chosenIndex + offsetMax ) )
                        continue;
                    // In any case the indices shouldn't match (Shaken, not stirred)...
                    if( MainFragment2.area == 7 ) {
                        // In area 7 the right answer's button already holds option 0, so comparing
                        // with the other buttons keeps both option 0 and repeats out. chosenIndex
                        // is a list position here and is not compared.
                        if (whichQuestion == indexB
                                || whichQuestion == indexC
                                || whichQuestion == indexD)
                            continue;
                    } else {
                        // Other areas reject the right answer's list position and any position
                        // already on B, C or D, so no two buttons show the same item.
                        if (whichQuestion == chosenIndex
                                || whichQuestion == indexB
                                || whichQuestion == indexC
                                || whichQuestion == indexD)
                            continue;
                    }
                    // Accepted: the candidate passed every rule for its area.
                    indexA = whichQuestion;
                } else if( indexB == -1 && maxChoices >= 2 ) {

                    // Button B is filled only when there are at least two choices.
                    if( MainFragment2.area == 7 )
                        limit = getOptionCount();

                    // New candidate for B; the same chain of rejections follows.
                    whichQuestion = rand.nextInt(limit);

                    // Materia medica category checks for button B, with the same rules as for A.
                    if( MainFragment2.area == 2 && isDealersChoice ) {
                        // Check if question is the same as previous question
                        currentMateria = QuizRunFragment.materiaMedicaFavorites.get(correctIndex);
                        String target = currentMateria.getCategoryName();
                        currentMateria = QuizRunFragment.materiaMedicaFavorites.get(whichQuestion);
                        String now = currentMateria.getCategoryName();
                        if( now.equalsIgnoreCase(target) )
                            continue;

                        // Is this question in the mix? It should not be...
                        if( correctIndex != indexB && indexB > -1 ) {
                            currentMateria = QuizRunFragment.materiaMedicaFavorites.get(indexB);
                            target = currentMateria.getCategoryName();
                            if( now.equalsIgnoreCase(target)
                                    || currentMateria.getCategoryName().equalsIgnoreCase(
                                    QuizRunFragment.materiaMedicaFavorites.get(correctIndex).getCategoryName()) )
                                continue;
                        }
                        if( correctIndex != indexC && indexC > -1 ) {
                            currentMateria = QuizRunFragment.materiaMedicaFavorites.get(indexC);
                            target = currentMateria.getCategoryName();
                            if( now.equalsIgnoreCase(target)
                                    || currentMateria.getCategoryName().equalsIgnoreCase(
                                    QuizRunFragment.materiaMedicaFavorites.get(correctIndex).getCategoryName()) )
                                continue;
                        }
                        if( correctIndex != indexD && indexD > -1 ) {
                            currentMateria = QuizRunFragment.materiaMedicaFavorites.get(indexD);
                            target = currentMateria.getCategoryName();
                            if( now.equalsIgnoreCase(target)
                                    || currentMateria.getCategoryName().equalsIgnoreCase(
                                    QuizRunFragment.materiaMedicaFavorites.get(correctIndex).getCategoryName()) )
                                continue;
                        }

                    } // End if( Materia Medica )


                    // Formula category checks for button B, with the same rules as for A.
                    if( MainFragment2.area == 3 && isDealersChoice ) {
                        // Check if question is the same as previous question
                        currentFormula = QuizRunFragment.formulaFavorites.get(correctIndex);
                        String target = currentFormula.getCategoryName();
                        currentFormula = QuizRunFragment.formulaFavorites.get(whichQuestion);
                        String now = currentFormula.getCategoryName();
                        if( now.equalsIgnoreCase(target))
                            continue;

                        // Is this question in the mix? It should not be...
                        if( correctIndex != indexB && indexB > -1 ) {
                            currentFormula = QuizRunFragment.formulaFavorites.get(indexB);
                            target = currentFormula.getCategoryName();
                            if( now.equalsIgnoreCase(target)
                                    || currentFormula.getCategoryName().equalsIgnoreCase(
                                    QuizRunFragment.formulaFavorites.get(correctIndex).getCategoryName()) )
                                continue;
                        }
                        if( correctIndex != indexC && indexC > -1 ) {
                            currentFormula = QuizRunFragment.formulaFavorites.get(indexC);
                            target = currentFormula.getCategoryName();
                            if( now.equalsIgnoreCase(target)
                                    || currentFormula.getCategoryName().equalsIgnoreCase(
                                    QuizRunFragment.formulaFavorites.get(correctIndex).getCategoryName()) )
                                continue;
                        }
                        if( correctIndex != indexD && indexD > -1 ) {
                            currentFormula = QuizRunFragment.formulaFavorites.get(indexD);
                            target = currentFormula.getCategoryName();
                            if( now.equalsIgnoreCase(target)
                                    || currentFormula.getCategoryName().equalsIgnoreCase(
                                    QuizRunFragment.formulaFavorites.get(correctIndex).getCategoryName()) )
                                continue;
                        }

                    } // End if( Formula )

                    // Points must stay in the range around the correct one
                    if( MainFragment2.area == 4 && ! shuffled
                            && ( whichQuestion < chosenIndex - offsetMin || whichQuestion > chosenIndex + offsetMax ) )
                        continue;
                    // In any case the indices shouldn't match (Shaken, not stirred)...
                    if( MainFragment2.area == 7 ) {
                        // Area 7 compares with A, C and D here, because B is the button being
                        // filled.
                        if (whichQuestion == indexA
                                || whichQuestion == indexC
                                || whichQuestion == indexD)
                            continue;
                    } else {
                        // Rejects the right answer and items already on A, C or D.
                        if (whichQuestion == chosenIndex
                                || whichQuestion == indexA
                                || whichQuestion == indexC
                                || whichQuestion == indexD)
                            continue;
                    }
                    // Accepts the candidate for B.
                    indexB = whichQuestion;
                } else if( indexC == -1 && maxChoices >= 3 ) {

                    // In area 7, button C exists only when the drawn item has at least three
                    // options.
                    if( MainFragment2.area == 7 ) {
                        limit = getOptionCount();
                        // Only two choices for this item
                        if( limit == 2 ) {
                            // With only two options, maxChoices shrinks so the completion switch
                            // stops at two buttons and the next pass skips C. An item with just an
                            // answer and one distractor gets buttons A and B.
                            maxChoices = limit;
                            continue;
                        }
                    }
                    // Candidate for button C.
                    whichQuestion = rand.nextInt(limit);

                    // Materia medica category checks for button C.
                    if( MainFragment2.area == 2 && isDealersChoice ) {
                        // Check if question is the same as previous question
                        currentMateria = QuizRunFragment.materiaMedicaFavorites.get(correctIndex);
                        String target = currentMateria.getCategoryName();
                        currentMateria = QuizRunFragment.materiaMedicaFavorites.get(whichQuestion);
                        String now = currentMateria.getCategoryName();
                        if( now.equalsIgnoreCase(target) )
                            continue;

                        // Is this question in the mix? It should not be...
                        if( correctIndex != indexB && indexB > -1 ) {
                            currentMateria = QuizRunFragment.materiaMedicaFavorites.get(indexB);
                            target = currentMateria.getCategoryName();
                            if( now.equalsIgnoreCase(target)
                                    || currentMateria.getCategoryName().equalsIgnoreCase(
                                    QuizRunFragment.materiaMedicaFavorites.get(correctIndex).getCategoryName()) )
                                continue;
                        }
                        if( correctIndex != indexC && indexC > -1 ) {
                            currentMateria = QuizRunFragment.materiaMedicaFavorites.get(indexC);
                            target = currentMateria.getCategoryName();
                            if( now.equalsIgnoreCase(target)
                                    || currentMateria.getCategoryName().equalsIgnoreCase(
                                    QuizRunFragment.materiaMedicaFavorites.get(correctIndex).getCategoryName()) )
                                continue;
                        }
                        if( correctIndex != indexD && indexD > -1 ) {
                            currentMateria = QuizRunFragment.materiaMedicaFavorites.get(indexD);
                            target = currentMateria.getCategoryName();
                            if( now.equalsIgnoreCase(target)
                                    || currentMateria.getCategoryName().equalsIgnoreCase(
                                    QuizRunFragment.materiaMedicaFavorites.get(correctIndex).getCategoryName()) )
                                continue;
                        }

                    } // End if( Materia Medica )

                    // Formula category checks for button C.
                    if( MainFragment2.area == 3 && isDealersChoice ) {
                        // Check if question is the same as previous question
                        currentFormula = QuizRunFragment.formulaFavorites.get(correctIndex);
                        String target = currentFormula.getCategoryName();
                        currentFormula = QuizRunFragment.formulaFavorites.get(whichQuestion);
                        String now = currentFormula.getCategoryName();
                        if( now.equalsIgnoreCase(target))
                            continue;

                        // Is this question in the mix? It should not be...
                        if( correctIndex != indexB && indexB > -1 ) {
                            currentFormula = QuizRunFragment.formulaFavorites.get(indexB);
                            target = currentFormula.getCategoryName();
                            if( now.equalsIgnoreCase(target)
                                    || currentFormula.getCategoryName().equalsIgnoreCase(
                                    QuizRunFragment.formulaFavorites.get(correctIndex).getCategoryName()) )
                                continue;
                        }
                        if( correctIndex != indexC && indexC > -1 ) {
                            currentFormula = QuizRunFragment.formulaFavorites.get(indexC);
                            target = currentFormula.getCategoryName();
                            if( now.equalsIgnoreCase(target)
                                    || currentFormula.getCategoryName().equalsIgnoreCase(
                                    QuizRunFragment.formulaFavorites.get(correctIndex).getCategoryName()) )
                                continue;
                        }
                        if( correctIndex != indexD && indexD > -1 ) {
                            currentFormula = QuizRunFragment.formulaFavorites.get(indexD);
                            target = currentFormula.getCategoryName();
                            if( now.equalsIgnoreCase(target)
                                    || currentFormula.getCategoryName().equalsIgnoreCase(
                                    QuizRunFragment.formulaFavorites.get(correctIndex).getCategoryName()) )
                                continue;
                        }

                    } // End if( Formula )

                    // Points must stay in the range around the correct one
                    if( MainFragment2.area == 4 && ! shuffled
                            && ( whichQuestion < chosenIndex - offsetMin || whichQuestion > chosenIndex + offsetMax ) )
                        continue;
                    // In any case the indices shouldn't match (Shaken, not stirred)...
                    if( MainFragment2.area == 7 ) {
                        // Area 7 compares with A, B and D.
                        if (whichQuestion == indexA
                                || whichQuestion == indexB
                                || whichQuestion == indexD)
                            continue;
                    } else {
                        // Rejects the right answer and items already on A, B or D.
                        if (whichQuestion == chosenIndex
                                || whichQuestion == indexA
                                || whichQuestion == indexB
                                || whichQuestion == indexD)
                            continue;
                    }
                    // Accepts the candidate for C.
                    indexC = whichQuestion;
                } else if( indexD == -1 && maxChoices == 4 ) {

                    // Button D exists only with four choices, and area 7 checks the drawn item's
                    // option count again.
                    if( MainFragment2.area == 7 ) {
                        limit = getOptionCount();
                        // Only three choices for this item
                        if( limit == 3 ) {
                            // Three options: dropping to three buttons lets the loop finish
                            // without D.
                            maxChoices = limit;
                            continue;
                        }
                    }
                    // Candidate for button D.
                    whichQuestion = rand.nextInt(limit);

                    // Materia medica category checks for button D.
                    if( MainFragment2.area == 2 && isDealersChoice ) {
                        // Check if question is the same as previous question
                        currentMateria = QuizRunFragment.materiaMedicaFavorites.get(correctIndex);
                        String target = currentMateria.getCategoryName();
                        currentMateria = QuizRunFragment.materiaMedicaFavorites.get(whichQuestion);
                        String now = currentMateria.getCategoryName();
                        if( now.equalsIgnoreCase(target) )
                            continue;

                        // Is this question in the mix? It should not be...
                        if( correctIndex != indexB && indexB > -1 ) {
                            currentMateria = QuizRunFragment.materiaMedicaFavorites.get(indexB);
                            target = currentMateria.getCategoryName();
                            if( now.equalsIgnoreCase(target)
                                    || currentMateria.getCategoryName().equalsIgnoreCase(
                                    QuizRunFragment.materiaMedicaFavorites.get(correctIndex).getCategoryName()) )
                                continue;
                        }
                        if( correctIndex != indexC && indexC > -1 ) {
                            currentMateria = QuizRunFragment.materiaMedicaFavorites.get(indexC);
                            target = currentMateria.getCategoryName();
                            if( now.equalsIgnoreCase(target)
                                    || currentMateria.getCategoryName().equalsIgnoreCase(
                                    QuizRunFragment.materiaMedicaFavorites.get(correctIndex).getCategoryName()) )
                                continue;
                        }
                        if( correctIndex != indexD && indexD > -1 ) {
                            currentMateria = QuizRunFragment.materiaMedicaFavorites.get(indexD);
                            target = currentMateria.getCategoryName();
                            if( now.equalsIgnoreCase(target)
                                    || currentMateria.getCategoryName().equalsIgnoreCase(
                                    QuizRunFragment.materiaMedicaFavorites.get(correctIndex).getCategoryName()) )
                                continue;
                        }

                    } // End if( Materia Medica )

                    // Formula category checks for button D.
                    if( MainFragment2.area == 3 && isDealersChoice ) {
                        // Check if question is the same as previous question
                        currentFormula = QuizRunFragment.formulaFavorites.get(correctIndex);
                        String target = currentFormula.getCategoryName();
                        currentFormula = QuizRunFragment.formulaFavorites.get(whichQuestion);
                        String now = currentFormula.getCategoryName();
                        if( now.equalsIgnoreCase(target))
                            continue;

                        // Is this question in the mix? It should not be...
                        if( correctIndex != indexB && indexB > -1 ) {
                            currentFormula = QuizRunFragment.formulaFavorites.get(indexB);
                            target = currentFormula.getCategoryName();
                            if( now.equalsIgnoreCase(target)
                                    || currentFormula.getCategoryName().equalsIgnoreCase(
                                    QuizRunFragment.formulaFavorites.get(correctIndex).getCategoryName()) )
                                continue;
                        }
                        if( correctIndex != indexC && indexC > -1 ) {
                            currentFormula = QuizRunFragment.formulaFavorites.get(indexC);
                            target = currentFormula.getCategoryName();
                            if( now.equalsIgnoreCase(target)
                                    || currentFormula.getCategoryName().equalsIgnoreCase(
                                    QuizRunFragment.formulaFavorites.get(correctIndex).getCategoryName()) )
                                continue;
                        }
                        if( correctIndex != indexD && indexD > -1 ) {
                            currentFormula = QuizRunFragment.formulaFavorites.get(indexD);
                            target = currentFormula.getCategoryName();
                            if( now.equalsIgnoreCase(target)
                                    || currentFormula.getCategoryName().equalsIgnoreCase(
                                    QuizRunFragment.formulaFavorites.get(correctIndex).getCategoryName()) )
                                continue;
                        }
                    } // End if( Formula )

                    // Points must stay in the range around the correct one
                    if( MainFragment2.area == 4 && ! shuffled
                            && ( whichQuestion < chosenIndex - offsetMin || whichQuestion > chosenIndex + offsetMax ) )
                        continue;
                    // In any case the indices shouldn't match (Shaken, not stirred)...
                    if( MainFragment2.area == 7 ) {
                        // Area 7 compares with A, B and C.
                        if (whichQuestion == indexA
                                || whichQuestion == indexB
                                || whichQuestion == indexC)
                            continue;
                    } else {
                        // Rejects the right answer and items already on A, B or C.
                        if (whichQuestion == chosenIndex
                                || whichQuestion == indexA
                                || whichQuestion == indexB
                                || whichQuestion == indexC)
                            continue;
                    }
                    // Accepts the candidate for D.
                    indexD = whichQuestion;
                } // End if( indexD...

                // Found an unique set of answers?
                switch( maxChoices ) {
                    // With four choices, all four buttons, the right answer's included, must hold
                    // a value before the deal is complete.
                    case 4:
                        if( indexA > -1 && indexB > -1 && indexC > -1 && indexD > -1 )
                            qFound = yes;
                        break;
                    // Three-choice deals come from a three-item session or an area 7 item with
                    // three options.
                    case 3:
                        if( indexA > -1 && indexB > -1 && indexC > -1 )
                            qFound = yes;
                        break;
                    // Two-choice deals need only A and B.
                    case 2:
                        if( indexA > -1 && indexB > -1 )
                            qFound = yes;
                        break;
                    // With one item, rand.nextInt(1) always places the right answer on button 0,
                    // so A alone completes the deal.
                    case 1:
                        if( indexA > -1 )
                            qFound = yes;
                } // end switch()

            } // end while(!qFound)

            // Counted only when a question was actually dealt.
            ++shakeCount;

        } // end if(keepAsking)

        // Debug log of the deal. For example, 'CorrAns = 7, CorrBtn = 2' means item 7 sits on
        // button C.
        if( AppUtils.debugMode ) {
            String outStr = String.format("CorrAns = %d, CorrBtn = %d, 0-AnsA = %d, 1-AnsB = %d, 2-AnsC = %d" +
                            ", 3-AnsD = %d",
                    correctIndex,
                    correctButton,
                    indexA,
                    indexB,
                    indexC,
                    indexD
            );
            Log.i("RQ:shakeTheDice()", outStr);
        }

        // False when every flag was already set. A shuffled point quiz that reached maxQuestions
        // returns false earlier.
        return keepAsking;
    }

    /**
     * Reports the score as a one-decimal percentage and as a count. For example, 20 questions with
     * 3 wrong give '85.0% - 17 out of 20'. The float cast stops integer division from truncating,
     * and with questionTotal 0 the percentage prints as NaN.
     */
    public String getScoreText() {
        return String.format(Locale.getDefault(), "Your score is : %.1f%% - %d out of %d",
                ((questionTotal - wrongCount) / (float) questionTotal) * 100,
                (questionTotal - wrongCount),
                questionTotal );
    }

    /**
     * Deals the next question and returns its prompt, or null when shakeTheDice2 has nothing left
     * to ask. The prompt is the field of the right answer that answerStyle selects, with ' pk = '
     * and the item's id added when MainFragment2.showDetails is on. Throws StorageException when
     * correctIndex lies past the list it should index; the message holds area, type, category,
     * list size and index.
     */
    public String getNextQuestion2(boolean getNextDealerChoice,
                                   boolean doFiltering, boolean showIDs,
                                   QuizConfig quizConfig) throws StorageException{
        //Get the next question
        String current_q_text = "";
        // Highest valid position of the list the right answer was taken from.
        int nbrToTest;

        // doFiltering reaches shakeTheDice2 as filterApplied, which moves distractor draws to the
        // favorites sizes for areas 2 and 3.
        if( ! shakeTheDice2(getNextDealerChoice, doFiltering, showIDs) )
            return null;

        switch( MainFragment2.area ) {
            // Auricular points. Every area branch first checks the position against its list, then
            // reads one field chosen by answerStyle.
            case 0:
                nbrToTest = QuizRunFragment.auricularPoints.size()-1;
                // A position past the end, for example 7 against a list of 5 (reported as ArrSz =
                // 5, CorrAns = 7), makes the call fail instead of reading some other item.
                if( correctIndex > nbrToTest ) {
                    throw new StorageException(String.format(Locale.getDefault(),
                            "getNextQuestion() : Area = [%d] %s\nType = [%d] %s" +
                                    "\nCategory = [%d] %s\nArrSz = %d\nCorrAns = %d",
                            MainFragment2.area,
                            AppUtils.areaNames[MainFragment2.area].toLowerCase(Locale.getDefault()),
                            MainFragment2.typeId,
                            MainFragment2.typeName,
                            MainFragment2.categoryId,
                            MainFragment2.categoryName,
                            nbrToTest + 1,
                            correctIndex
                    ));
                }
                currentAuricular = QuizRunFragment.auricularPoints.get(correctIndex);

                // Style 0 leaves the prompt empty. Styles 1, 2 and 3 give the name, description
                // and detail, and any other style gives the extra field.
                switch( answerStyle ) {
                    case 0:
                        break;
                    // Dealer's choice and normal mode both use the name here.
                    case 1:
                        if( getNextDealerChoice )
                            current_q_text = currentAuricular.getName();
                        else
                            current_q_text = currentAuricular.getName();
                        break;
                    case 2:
                        current_q_text = currentAuricular.getDescription();
                        break;
                    case 3:
                        current_q_text = currentAuricular.getDetail();
                        break;
                    default:
                        current_q_text = currentAuricular.getExtra();
                        break;
                }

                // Debug suffix that puts the item's id under the prompt, for example '<prompt>\n
                // pk = 12'.
                if( MainFragment2.showDetails )
                    current_q_text = String.format(Locale.getDefault(),
                            "%s\n pk = %d", current_q_text, currentAuricular.getId());
                break;

            // Pathology items use the same style mapping as auricular points.
            case 1:
                nbrToTest = QuizRunFragment.pathologyList.size()-1;
                if( correctIndex > nbrToTest ) {
                    throw new StorageException(String.format(Locale.getDefault(),
                            "getNextQuestion() : Area = [%d] %s\nType = [%d] %s" +
                                    "\nCategory = [%d] %s\nArrSz = %d\nCorrAns = %d",
                            MainFragment2.area,
                            AppUtils.areaNames[MainFragment2.area].toLowerCase(Locale.getDefault()),
                            MainFragment2.typeId,
                            MainFragment2.typeName,
                            MainFragment2.categoryId,
                            MainFragment2.categoryName,
                            nbrToTest + 1,
                            correctIndex
                    ));
                }
                currentZangfu = QuizRunFragment.pathologyList.get(correctIndex);

                switch( answerStyle ) {
                    case 0:
                        break;
                    case 1:
                        current_q_text = currentZangfu.getName();
                        break;
                    case 2:
                        current_q_text = currentZangfu.getDescription();
                        break;
                    case 3:
                        current_q_text = currentZangfu.getDetail();
                        break;
                    default:
                        current_q_text = currentZangfu.getExtra();
                        break;
                }

                if( MainFragment2.showDetails )
                    current_q_text = String.format(Locale.getDefault(),
                            "%s\n pk = %d", current_q_text, currentZangfu.getId());
                break;

            // Materia medica checks against the favorites list in dealer's choice and the main
            // list otherwise, the same choice getItemCount makes for that flag.
            case 2:
                if( getNextDealerChoice )
                    nbrToTest = QuizRunFragment.materiaMedicaFavorites.size()-1;
                else
                    nbrToTest = QuizRunFragment.materiaMedicaList.size()-1;

                if( correctIndex > nbrToTest ) {
                    throw new StorageException(String.format(Locale.getDefault(),
                            "getNextQuestion() : Area = [%d] %s\nType = [%d] %s" +
                                    "\nCategory = [%d] %s\nArrSz = %d\nCorrAns = %d",
                            MainFragment2.area,
                            AppUtils.areaNames[MainFragment2.area].toLowerCase(Locale.getDefault()),
                            MainFragment2.typeId,
                            MainFragment2.typeName,
                            MainFragment2.categoryId,
                            MainFragment2.categoryName,
                            nbrToTest + 1,
                            correctIndex
                    ));
                }

                // Same list as the bounds check above, so the checked size applies to this read.
                if( getNextDealerChoice )
                    currentMateria = QuizRunFragment.materiaMedicaFavorites.get(correctIndex);
                else
                    currentMateria = QuizRunFragment.materiaMedicaList.get(correctIndex);

                // Styles: 1 name (display name outside dealer's choice), 2 description, 3 detail,
                // 4 extra, 7 category name, and anything else the summary.
                switch( answerStyle ) {
                    case 0:
                        break;
                    case 1:
                        if( getNextDealerChoice )
                            current_q_text = currentMateria.getName();
                        else
                            current_q_text = currentMateria.getDisplayName();
                        break;
                    case 2:
                        current_q_text = currentMateria.getDescription();
                        break;
                    case 3:
                        current_q_text = currentMateria.getDetail();
                        break;
                    case 4:
                        current_q_text = currentMateria.getExtra();
                        break;
                    // Category style: the prompt is the item's category. With filtering and random
                    // order both on, it also rebuilds the random query so the category just asked
                    // is excluded, then reloads the list.
                    case 7:
                        current_q_text = currentMateria.getCategoryName();

                        if( doFiltering && useRandomOrder ) {
                            // workVar is built in three parts: the text of randomWhere before
                            // ORDER BY, then the exclusion, then the ORDER BY part with
                            // maxQuestions formatted in. Single quotes in the name are doubled for
                            // the SQL literal, so it's becomes it''s.
                            String workVar;
                            // Quote-safe copy of the name for the SQL literal
                            String escaped = current_q_text == null ? null : current_q_text.replace("'", "''");

                            // Exclude the current category from the next query
                            int spot = quizConfig.getRandomWhere().toLowerCase()
                                    .indexOf("ORDER BY".toLowerCase());
                            // spot is where ORDER BY starts, found without regard to case.
                            // randomWhere must contain it, because indexOf would give -1 and
                            // substring(0, -1) throws StringIndexOutOfBoundsException. When spot
                            // is below 5 there is no condition ahead of it, so the exclusion opens
                            // with WHERE; otherwise it joins the existing condition with AND.
                            workVar = quizConfig.getRandomWhere().substring(0, spot);

                            // Add filter to quiz
                            if( spot < 5 )
                                workVar += String.format(Locale.getDefault(),
                                        "WHERE main.mmcategory.item_name!='%s' ",
                                        escaped);
                            else
                                workVar += String.format(Locale.getDefault(),
                                        "AND main.mmcategory.item_name!='%s' ",
                                        escaped);

                            // The ORDER BY part is used as a format string, with maxQuestions as
                            // its only argument. Locale.US keeps the number in plain ASCII digits,
                            // and a literal percent sign in that text would need doubling.
                            workVar += String.format(Locale.US,
                                    quizConfig.getRandomWhere().substring(spot),
                                    maxQuestions);

                            // The final query is the select part, a space, then the rebuilt
                            // condition and ordering.
                            quizConfig.setSql(
                                    String.format(Locale.getDefault(), "%s %s",
                                            quizConfig.getSelect(), workVar)
                            );
                            // The query goes into MainFragment2.patientComplaint as well as the
                            // config before the reload call.
                            MainFragment2.patientComplaint = quizConfig.getSql();

                            // The reload runs after this question's positions were dealt. The
                            // option getters read whatever the list holds when they are called.
                            QuizRunFragment.loadMateriaMedica(database, true);
                        }
                        break;
                    default:
                        current_q_text = currentMateria.getSummary();
                        break;
                }

                if( MainFragment2.showDetails )
                    current_q_text = String.format(Locale.getDefault(),
                            "%s\n pk = %d", current_q_text, currentMateria.getId());
                break;

            // Formulas mirror materia medica: the dealer's choice flag selects the favorites list
            // for both the bounds check and the read.
            case 3:
                if( getNextDealerChoice )
                    nbrToTest = QuizRunFragment.formulaFavorites.size()-1;
                else
                    nbrToTest = QuizRunFragment.formulaList.size()-1;

                if( correctIndex > nbrToTest ) {
                    throw new StorageException(String.format(Locale.getDefault(),
                            "getNextQuestion() : Area = [%d] %s\nType = [%d] %s" +
                                    "\nCategory = [%d] %s\nArrSz = %d\nCorrAns = %d",
                            MainFragment2.area,
                            AppUtils.areaNames[MainFragment2.area].toLowerCase(Locale.getDefault()),
                            MainFragment2.typeId,
                            MainFragment2.typeName,
                            MainFragment2.categoryId,
                            MainFragment2.categoryName,
                            nbrToTest + 1,
                            correctIndex
                    ));
                }

                if( getNextDealerChoice )
                    currentFormula = QuizRunFragment.formulaFavorites.get(correctIndex);
                else
                    currentFormula = QuizRunFragment.formulaList.get(correctIndex);

                // Styles: 1 name, 2 description, 3 detail, 4 extra, 5 notes, 7 category, and
                // anything else the summary.
                switch( answerStyle ) {
                    case 0:
                        break;
                    case 1:
                        if( getNextDealerChoice )
                            current_q_text = currentFormula.getName();
                        else
                            current_q_text = currentFormula.getName();
                        break;
                    case 2:
                        current_q_text = currentFormula.getDescription();
                        break;
                    case 3:
                        current_q_text = currentFormula.getDetail();
                        break;
                    case 4:
                        current_q_text = currentFormula.getExtra();
                        break;
                    case 5:
                        current_q_text = currentFormula.getNotes();
                        break;
                    // Category style for formulas. The rebuilt query excludes the formula category
                    // just asked.
                    case 7:
                        current_q_text = currentFormula.getCategoryName();

                        if( doFiltering && useRandomOrder ) {
                            String workVar;
                            // Quote-safe copy of the name for the SQL literal
                            String escaped = current_q_text == null ? null : current_q_text.replace("'", "''");

                            // Exclude the current category from the next query
                            int spot = quizConfig.getRandomWhere().toLowerCase()
                                    .indexOf("ORDER BY".toLowerCase());
                            // There is no spot test here: the exclusion always begins with AND, so
                            // the text before ORDER BY must already hold a WHERE condition.
                            workVar = quizConfig.getRandomWhere().substring(0, spot);

                            // Add filter to quiz
                            workVar += String.format(Locale.getDefault(),
                                    "AND main.majorfcategory.item_name!='%s' ",
                                    escaped);

                            // The ORDER BY part is formatted with maxQuestions, as in the materia
                            // medica case.
                            workVar += String.format(Locale.US,
                                    quizConfig.getRandomWhere().substring(spot),
                                    maxQuestions);

                            quizConfig.setSql(
                                    String.format(Locale.getDefault(), "%s %s",
                                            quizConfig.getSelect(), workVar)
                            );
                            // The formula query is stored in MainFragment2.formulaSource before
                            // QuizRunFragment.loadFormulas runs.
                            MainFragment2.formulaSource = quizConfig.getSql();

                            QuizRunFragment.loadFormulas(database, true);
                        }
                        break;
                    default:
                        current_q_text = currentFormula.getSummary();
                        break;
                }

                if( MainFragment2.showDetails )
                    current_q_text = String.format(Locale.getDefault(),
                            "%s\n pk = %d", current_q_text, currentFormula.getId());
                break;

            // Point locations. Answer style 6 builds the prompt from the item's attribute list.
            case 4:
                nbrToTest = QuizRunFragment.pointLocationList.size()-1;
                if( correctIndex > nbrToTest ) {
                    throw new StorageException(String.format(Locale.getDefault(),
                            "getNextQuestion() : Area = [%d] %s\nType = [%d] %s" +
                                    "\nCategory = [%d] %s\nArrSz = %d\nCorrAns = %d",
                            MainFragment2.area,
                            AppUtils.areaNames[MainFragment2.area].toLowerCase(Locale.getDefault()),
                            MainFragment2.typeId,
                            MainFragment2.typeName,
                            MainFragment2.categoryId,
                            MainFragment2.categoryName,
                            nbrToTest + 1,
                            correctIndex
                    ));
                }

                // The right point, held in the Question-typed field that the prompt and grading
                // read.
                currentItem = QuizRunFragment.pointLocationList.get( correctIndex );

                switch( answerStyle ) {
                    case 0:
                        break;
                    case 1:
                        current_q_text = currentItem.getName();
                        break;
                    case 2:
                        current_q_text = currentItem.getDescription();
                        break;
                    case 3:
                        current_q_text = currentItem.getDetail();
                        break;
                    // Attributes are split on the pipe character and each piece is trimmed. For
                    // example, 'a | b||c' gives the heading followed by a, b and c on separate
                    // lines.
                    case 6:
                        String koka;
                        // split takes a regular expression, so the pipe is escaped to match a
                        // literal pipe.
                        String []koki = currentItem.getAttributes().split("\\|");
                        String flavor = "What point has these attributes:\n";

                        for (String aKoki : koki) {
                            koka = aKoki.trim();

                            // Skipping empty pieces avoids blank lines from doubled or trailing
                            // pipes.
                            if( koka.length() > 0 )
                                flavor = String.format(Locale.getDefault(), "%s\n%s", flavor, koka);
                        }
                        current_q_text = flavor;
                        break;
                    default:
                        current_q_text = currentItem.getExtra();
                        break;
                }

                if( MainFragment2.showDetails )
                    current_q_text = String.format(Locale.getDefault(),
                            "%s\n pk = %d", current_q_text, currentItem.getId());
                break;

            // Pulse items map styles their own way: 6 description, 1 name, 2 detail, 3 extra, 5
            // summary, and both 4 and any unmatched style give notes.
            case 5:
                nbrToTest = QuizRunFragment.pulseList.size()-1;
                if( correctIndex > nbrToTest ) {
                    throw new StorageException(String.format(Locale.getDefault(),
                            "getNextQuestion() : Area = [%d] %s\nType = [%d] %s" +
                                    "\nCategory = [%d] %s\nArrSz = %d\nCorrAns = %d",
                            MainFragment2.area,
                            AppUtils.areaNames[MainFragment2.area].toLowerCase(Locale.getDefault()),
                            MainFragment2.typeId,
                            MainFragment2.typeName,
                            MainFragment2.categoryId,
                            MainFragment2.categoryName,
                            nbrToTest + 1,
                            correctIndex
                    ));
                }

                currentPulse = QuizRunFragment.pulseList.get( correctIndex );

                switch( answerStyle ) {
                    case 0:
                        break;
                    case 6:
                        current_q_text = currentPulse.getDescription();
                        break;
                    case 1:
                        current_q_text = currentPulse.getName();
                        break;
                    case 2:
                        current_q_text = currentPulse.getDetail();
                        break;
                    case 3:
                        current_q_text = currentPulse.getExtra();
                        break;
                    case 4:
                        current_q_text = currentPulse.getNotes();
                        break;
                    case 5:
                        current_q_text = currentPulse.getSummary();
                        break;
                    default:
                        current_q_text = currentPulse.getNotes();
                        break;
                }

                if( MainFragment2.showDetails ) {
                    current_q_text = String.format(Locale.getDefault(),
                            "%s\n pk = %d", current_q_text, currentPulse.getId());
                }
                break;

            // Tongue items: style 1 gives the name and every other nonzero style the description.
            case 6:
                nbrToTest = QuizRunFragment.tongueList.size()-1;
                if( correctIndex > nbrToTest ) {
                    throw new StorageException(String.format(Locale.getDefault(),
                            "getNextQuestion() : Area = [%d] %s\nType = [%d] %s" +
                                    "\nCategory = [%d] %s\nArrSz = %d\nCorrAns = %d",
                            MainFragment2.area,
                            AppUtils.areaNames[MainFragment2.area].toLowerCase(Locale.getDefault()),
                            MainFragment2.typeId,
                            MainFragment2.typeName,
                            MainFragment2.categoryId,
                            MainFragment2.categoryName,
                            nbrToTest + 1,
                            correctIndex
                    ));
                }
                currentTongue = QuizRunFragment.tongueList.get(correctIndex);

                switch( answerStyle ) {
                    case 0:
                        break;
                    case 1:
                        current_q_text = currentTongue.getName();
                        break;
                    default:
                        current_q_text = currentTongue.getDescription();
                        break;
                }

                if( MainFragment2.showDetails )
                    current_q_text = String.format(Locale.getDefault(),
                            "%s\n pk = %d", current_q_text, currentTongue.getId());
                break;
            // Area 7 items carry their own question text, used for any nonzero style. The button
            // options come from the same item in the option getters.
            case 7:
                nbrToTest = QuizRunFragment.itemList.size()-1;
                if( correctIndex > nbrToTest ) {
                    throw new StorageException(String.format(Locale.getDefault(),
                            "getNextQuestion() : Area = [%d] %s\nType = [%d] %s" +
                                    "\nCategory = [%d] %s\nArrSz = %d\nCorrAns = %d",
                            MainFragment2.area,
                            AppUtils.areaNames[MainFragment2.area].toLowerCase(Locale.getDefault()),
                            MainFragment2.typeId,
                            MainFragment2.typeName,
                            MainFragment2.categoryId,
                            MainFragment2.categoryName,
                            nbrToTest + 1,
                            correctIndex
                    ));
                }

                currentTpw = QuizRunFragment.itemList.get(correctIndex);

                if( answerStyle != 0 )
                    current_q_text = currentTpw.getQuestion();

                if( MainFragment2.showDetails )
                    current_q_text = String.format(Locale.getDefault(),
                            "%s\n pk = %d", current_q_text, currentTpw.getId());
                break;
            default:
                break;
        }

        // Empty for answer style 0 or an area outside 0 to 7.
        return current_q_text;
    }

    // Grab Possible Answers  based on category and area
    public String getOptionA(boolean rollingDice, boolean doShuffling,
                             boolean plainNames,
                             String buttonPrefix) {
        // Builds button A's label from indexA. The item at that position supplies the text (in
        // area 7, the option with that number from the drawn item). A '* id ' marker goes in front
        // when this button holds the right answer and MainFragment2.showAnswerIds is on, and the
        // detail message follows on a new line when showDetails is on. A position of -1 or past
        // the list end throws IndexOutOfBoundsException, which the catch below turns into an empty
        // answer.
        String answer, buttonTxt, marker, message = "";
        // tempPK stays 0 if the lookup throws, so the marker would then show 0.
        int tempPK = 0, tempIndex = 0;

        // Get the correct and and possible wrong answers using pk
        try {

            // Each case sets answer, tempPK and message for its area. Only point locations give a
            // non-empty message.
            switch( MainFragment2.area )
            {
                case 0:
                    tempIndex = indexA;

                    currentAuricular = QuizRunFragment.auricularPoints.get(tempIndex);
                    answer = currentAuricular.getName();
                    tempPK = currentAuricular.getId();
                    message = "";
                    break;
                case 1:
                    tempIndex = indexA;

                    currentZangfu = QuizRunFragment.pathologyList.get(tempIndex);
                    answer = currentZangfu.getName();
                    tempPK = currentZangfu.getId();
                    message = "";
                    break;
                // Materia medica text depends on the mode flags. With rollingDice it reads
                // favorites and shows the category name. With doShuffling it reads the right
                // answer from the main list and distractors from favorites. Otherwise it reads the
                // name from the main list.
                case 2:
                    tempIndex = indexA;
                    if( rollingDice ) {
                        currentMateria = QuizRunFragment.materiaMedicaFavorites.get(tempIndex);
                        answer = currentMateria.getCategoryName();
                    } else {
                        if( doShuffling ) {
                            // Only the button holding correctIndex reads materiaMedicaList; any
                            // other button's position is read from the favorites list.
                            if( correctIndex == indexA )
                                currentMateria = QuizRunFragment.materiaMedicaList.get(tempIndex);
                            else
                                currentMateria = QuizRunFragment.materiaMedicaFavorites.get(tempIndex);
                            answer = currentMateria.getName();
                        } else {
                            currentMateria = QuizRunFragment.materiaMedicaList.get(tempIndex);
                            answer = currentMateria.getName();
                        }
                    }
                    tempPK = currentMateria.getId();
                    message = "";
                    break;
                // Formulas follow the same three modes as materia medica.
                case 3:
                    tempIndex = indexA;
                    if( rollingDice ) {
                        currentFormula = QuizRunFragment.formulaFavorites.get(tempIndex);
                        answer = currentFormula.getCategoryName();
                    } else {
                        if( doShuffling ) {
                            if( correctIndex == indexA )
                                currentFormula = QuizRunFragment.formulaList.get(tempIndex);
                            else
                                currentFormula = QuizRunFragment.formulaFavorites.get(tempIndex);
                            answer = currentFormula.getName();
                        } else {
                            currentFormula = QuizRunFragment.formulaList.get(tempIndex);
                            // Plain mode turns each stored backslash-and-n pair in the name into a
                            // real line break, so the name shows on several lines.
                            answer = currentFormula.getName().replace("\\n", "\n");
                        }
                    }
                    tempPK = currentFormula.getId();
                    message = "";
                    break;
                // Point locations show the name alone, or 'name - attributes' when plainNames is
                // off and the item has attributes. The description becomes the detail message.
                case 4:
                    tempIndex = indexA;
                    currentItem = QuizRunFragment.pointLocationList.get(tempIndex);

                    // result unused; the prefix must not be null
                    buttonPrefix.indexOf("Identification by ");
                    if( plainNames )
                        answer = currentItem.getName();
                    else if( currentItem.hasAttributes() )
                        answer = String.format(Locale.getDefault(), "%s - %s",
                                currentItem.getName(), currentItem.getAttributes());
                    else
                        answer = currentItem.getName();

                    tempPK = currentItem.getId();
                    // Only this area fills the message shown under the answer when showDetails is
                    // on.
                    message = currentItem.getDescription();
                    break;
                case 5:
                    tempIndex = indexA;
                    currentPulse = QuizRunFragment.pulseList.get(tempIndex);
                    answer = currentPulse.getName();
                    tempPK = currentPulse.getId();
                    message = "";
                    break;
                case 6:
                    tempIndex = indexA;
                    currentTongue = QuizRunFragment.tongueList.get(tempIndex);
                    answer = currentTongue.getName();
                    tempPK = currentTongue.getId();
                    message = "";
                    break;
                // Area 7 options all belong to the question's own item.
                case 7:
                    // The list position comes from chosenIndex, and indexA only selects which
                    // option text to show.
                    tempIndex = chosenIndex;
                    currentTpw = QuizRunFragment.itemList.get(tempIndex);

                    // Option 0 is the right answer and 1 to 3 are the distractors. Any other
                    // value, -1 included, falls to distractor 3.
                    switch( indexA ) {
                        case 0:
                            answer = currentTpw.getAnswer();
                            break;
                        case 1:
                            answer = currentTpw.getDistractor1();
                            break;
                        case 2:
                            answer = currentTpw.getDistractor2();
                            break;
                        default:
                            answer = currentTpw.getDistractor3();
                            break;
                    }
                    tempPK = currentTpw.getId();
                    message = "";
                    break;
                // For areas outside 0 to 7 no item is read and tempPK stays 0.
                default:
                    answer = null;
                    message = "";
                    break;
            }

        } catch( IndexOutOfBoundsException e ) {

            // Nothing to show for this button
            answer = "";
        }

        // The right-button test checks for option 0 in area 7 and for the right answer's list
        // position elsewhere. The id marker appears only when that test and
        // MainFragment2.showAnswerIds both hold: id 42 on the right button gives '* 42 A. ...',
        // and any other button gives ' A. ...'.
        marker = (MainFragment2.area == 7 ? indexA == 0 : correctIndex == indexA) && MainFragment2.showAnswerIds ? "* " + Integer.toString(tempPK) + " " : " ";
        // With showDetails on, the message line is added even when it is empty, which leaves a
        // trailing newline.
        buttonTxt = marker + "A. " + answer + (MainFragment2.showDetails ? "\n" + message : "");
        // The label always carries the letter, even when the answer is empty.
        return buttonTxt;
    }

    // Grab Possible Answers  based on category and area
    public String getOptionB(boolean rollingDice, boolean doShuffling,
                             boolean plainNames,
                             String buttonPrefix) {
        // Builds the label for button B from indexB, with the same modes, marker and empty-answer
        // rule as getOptionA.
        String answer, buttonTxt, marker, message = "";
        int tempPK = 0, tempIndex = 0;

        try {

            // Same per-area reads as button A, keyed on indexB.
            switch( MainFragment2.area )
            {
                case 0:
                    tempIndex = indexB;

                    currentAuricular = QuizRunFragment.auricularPoints.get(tempIndex);
                    answer = currentAuricular.getName();
                    tempPK = currentAuricular.getId();
                    message = "";
                    break;
                case 1:
                    tempIndex = indexB;

                    currentZangfu = QuizRunFragment.pathologyList.get(tempIndex);
                    answer = currentZangfu.getName();
                    tempPK = currentZangfu.getId();
                    message = "";
                    break;
                // Materia medica modes as for button A. In the shuffled branch, indexB decides
                // which list is read.
                case 2:
                    tempIndex = indexB;

                    // rollingDice shows the favorites category name rather than the item name.
                    if( rollingDice ) {
                        currentMateria = QuizRunFragment.materiaMedicaFavorites.get(tempIndex);
                        answer = currentMateria.getCategoryName();
                    } else {
                        if( doShuffling ) {
                            // If button B holds the right answer it is read from the main list,
                            // and otherwise from favorites.
                            if( correctIndex == indexB )
                                currentMateria = QuizRunFragment.materiaMedicaList.get(tempIndex);
                            else
                                currentMateria = QuizRunFragment.materiaMedicaFavorites.get(tempIndex);
                            answer = currentMateria.getName();
                        } else {
                            currentMateria = QuizRunFragment.materiaMedicaList.get(tempIndex);
                            answer = currentMateria.getName();
                        }
                    }
                    tempPK = currentMateria.getId();
                    message = "";
                    break;
                // Formula modes as for button A, keyed on indexB.
                case 3:
                    tempIndex = indexB;

                    if( rollingDice ) {
                        currentFormula = QuizRunFragment.formulaFavorites.get(tempIndex);
                        answer = currentFormula.getCategoryName();
                    } else {
                        if( doShuffling ) {
                            if( correctIndex == indexB )
                                currentFormula = QuizRunFragment.formulaList.get(tempIndex);
                            else
                                currentFormula = QuizRunFragment.formulaFavorites.get(tempIndex);
                            answer = currentFormula.getName();
                        } else {
                            currentFormula = QuizRunFragment.formulaList.get(tempIndex);
                            // A stored backslash-and-n pair becomes a real line break in plain
                            // mode.
                            answer = currentFormula.getName().replace("\\n", "\n");
                        }
                    }
                    tempPK = currentFormula.getId();
                    message = "";
                    break;
                // Point label and description for indexB, as for button A.
                case 4:
                    tempIndex = indexB;
                    currentItem = QuizRunFragment.pointLocationList.get(tempIndex);

                    // result unused; the prefix must not be null
                    buttonPrefix.indexOf("Identification by ");
                    if( plainNames ) {
                        answer = currentItem.getName();
                    } else {
                        if( currentItem.hasAttributes() )
                            answer = String.format(Locale.getDefault(), "%s - %s",
                                    currentItem.getName(), currentItem.getAttributes());
                        else
                            answer = currentItem.getName();
                    }

                    tempPK = currentItem.getId();
                    // Detail message shown under B when showDetails is on.
                    message = currentItem.getDescription();
                    break;
                case 5:
                    tempIndex = indexB;
                    currentPulse = QuizRunFragment.pulseList.get(tempIndex);
                    answer = currentPulse.getName();
                    tempPK = currentPulse.getId();
                    message = "";
                    break;
                case 6:
                    tempIndex = indexB;
                    currentTongue = QuizRunFragment.tongueList.get(tempIndex);
                    answer = currentTongue.getName();
                    tempPK = currentTongue.getId();
                    message = "";
                    break;
                case 7:
                    // Area 7 reads the drawn item itself. indexB is an option number, not a list
                    // position.
                    tempIndex = chosenIndex;
                    currentTpw = QuizRunFragment.itemList.get(tempIndex);

                    // indexB selects the option text: 0 the answer, 1 to 3 the distractors.
                    switch( indexB ) {
                        case 0:
                            answer = currentTpw.getAnswer();
                            break;
                        case 1:
                            answer = currentTpw.getDistractor1();
                            break;
                        case 2:
                            answer = currentTpw.getDistractor2();
                            break;
                        default:
                            answer = currentTpw.getDistractor3();
                            break;
                    }
                    tempPK = currentTpw.getId();
                    message = "";
                    break;
                default:
                    answer = null;
                    message = "";
                    break;
            }

        } catch( IndexOutOfBoundsException e ) {

            // Nothing to show for this button
            answer = "";
        }

        // This is the same marker rule as button A, comparing correctIndex with indexB (area 7: indexB is option 0).
        marker = (MainFragment2.area == 7 ? indexB == 0 : correctIndex == indexB) && MainFragment2.showAnswerIds ? "* " + Integer.toString(tempPK) + " " : " ";
        // Label for B, with the optional detail line.
        buttonTxt = marker + "B. " + answer + (MainFragment2.showDetails ? "\n" + message : "");
        return buttonTxt;
    }

    // Grab Possible Answers  based on category and area
    public String getOptionC(boolean rollingDice, boolean doShuffling,
                             boolean plainNames,
                             String buttonPrefix) {
        // Builds the label for button C from indexC. With fewer than three choices indexC stays
        // -1, so list areas hit the catch and show 'C. ' with no text.
        String answer, buttonTxt, marker, message = "";
        int tempPK = 0, tempIndex = 0;

        try {
            // Same per-area reads as button A, keyed on indexC.
            switch( MainFragment2.area )
            {
                case 0:
                    tempIndex = indexC;

                    currentAuricular = QuizRunFragment.auricularPoints.get(tempIndex);
                    answer = currentAuricular.getName();
                    tempPK = currentAuricular.getId();
                    message = "";
                    break;
                case 1:
                    tempIndex = indexC;

                    currentZangfu = QuizRunFragment.pathologyList.get(tempIndex);
                    answer = currentZangfu.getName();
                    tempPK = currentZangfu.getId();
                    message = "";
                    break;
                // Materia medica modes as for button A, keyed on indexC.
                case 2:
                    tempIndex = indexC;

                    if( rollingDice ) {
                        currentMateria = QuizRunFragment.materiaMedicaFavorites.get(tempIndex);
                        answer = currentMateria.getCategoryName();
                    } else {
                        if( doShuffling ) {
                            // Only the right answer's button reads materiaMedicaList in shuffled
                            // mode.
                            if( correctIndex == indexC )
                                currentMateria = QuizRunFragment.materiaMedicaList.get(tempIndex);
                            else
                                currentMateria = QuizRunFragment.materiaMedicaFavorites.get(tempIndex);
                            answer = currentMateria.getName();
                        } else {
                            currentMateria = QuizRunFragment.materiaMedicaList.get(tempIndex);
                            answer = currentMateria.getName();
                        }
                    }
                    tempPK = currentMateria.getId();
                    message = "";
                    break;
                // Formula modes as for button A, keyed on indexC.
                case 3:
                    tempIndex = indexC;
                    if( rollingDice ) {
                        currentFormula = QuizRunFragment.formulaFavorites.get(tempIndex);
                        answer = currentFormula.getCategoryName();
                    } else {
                        if( doShuffling ) {
                            if( correctIndex == indexC )
                                currentFormula = QuizRunFragment.formulaList.get(tempIndex);
                            else
                                currentFormula = QuizRunFragment.formulaFavorites.get(tempIndex);
                            answer = currentFormula.getName();
                        } else {
                            currentFormula = QuizRunFragment.formulaList.get(tempIndex);
                            // In plain mode, stored backslash-and-n pairs become line breaks.
                            answer = currentFormula.getName().replace("\\n", "\n");
                        }
                    }
                    tempPK = currentFormula.getId();
                    message = "";
                    break;
                // Point label and description for indexC.
                case 4:
                    tempIndex = indexC;
                    currentItem = QuizRunFragment.pointLocationList.get(tempIndex);

                    // result unused; the prefix must not be null
                    buttonPrefix.indexOf("Identification by ");
                    if( plainNames ) {
                        answer = currentItem.getName();
                    } else {
                        if( currentItem.hasAttributes() )
                            answer = String.format(Locale.getDefault(), "%s - %s",
                                    currentItem.getName(), currentItem.getAttributes());
                        else
                            answer = currentItem.getName();
                    }

                    tempPK = currentItem.getId();
                    // Detail message shown under C when showDetails is on.
                    message = currentItem.getDescription();
                    break;
                case 5:
                    tempIndex = indexC;
                    currentPulse = QuizRunFragment.pulseList.get(tempIndex);
                    answer = currentPulse.getName();
                    tempPK = currentPulse.getId();
                    message = "";
                    break;
                case 6:
                    tempIndex = indexC;
                    currentTongue = QuizRunFragment.tongueList.get(tempIndex);
                    answer = currentTongue.getName();
                    tempPK = currentTongue.getId();
                    message = "";
                    break;
                // Area 7 reads the drawn item at chosenIndex.
                case 7:
                    tempIndex = chosenIndex;
                    currentTpw = QuizRunFragment.itemList.get(tempIndex);

                    // indexC selects the option text: 0 the answer, 1 to 3 the distractors,
                    // anything else distractor 3.
                    switch( indexC ) {
                        case 0:
                            answer = currentTpw.getAnswer();
                            break;
                        case 1:
                            answer = currentTpw.getDistractor1();
                            break;
                        case 2:
                            answer = currentTpw.getDistractor2();
                            break;
                        default:
                            answer = currentTpw.getDistractor3();
                            break;
                    }
                    tempPK = currentTpw.getId();
                    message = "";
                    break;
                default:
                    answer = null;
                    message = "";
                    break;
            }

        } catch( IndexOutOfBoundsException e ) {
            // Nothing to show for this button
            answer = "";
        }

        // This is the same marker rule, comparing correctIndex with indexC (area 7: indexC is option 0).
        marker = (MainFragment2.area == 7 ? indexC == 0 : correctIndex == indexC) && MainFragment2.showAnswerIds ? "* " + Integer.toString(tempPK) + " " : " ";
        // Label for C, with the optional detail line.
        buttonTxt = marker + "C. " + answer + (MainFragment2.showDetails ? "\n" + message : "");
        return buttonTxt;
    }


    // Grab Possible Answers  based on category and area
    public String getOptionD(boolean rollingDice, boolean doShuffling,
                             boolean plainNames,
                             String buttonPrefix) {
        // Builds the label for button D from indexD. indexD stays -1 whenever maxChoices is below
        // four, for example in a three-item session, so list lookups throw and the label has no
        // answer text.
        String answer, buttonTxt, marker, message = "";
        int tempPK = 0, tempIndex = 0;

        try {
            // Same per-area reads as button A, keyed on indexD.
            switch( MainFragment2.area )
            {
                case 0:
                    tempIndex = indexD;

                    currentAuricular = QuizRunFragment.auricularPoints.get(tempIndex);
                    answer = currentAuricular.getName();
                    tempPK = currentAuricular.getId();
                    message = "";
                    break;
                case 1:
                    tempIndex = indexD;

                    currentZangfu = QuizRunFragment.pathologyList.get(tempIndex);
                    answer = currentZangfu.getName();
                    tempPK = currentZangfu.getId();
                    message = "";
                    break;
                case 2:
                    // Materia medica modes as for button A, keyed on indexD.
                    tempIndex = indexD;

                    if( rollingDice ) {
                        currentMateria = QuizRunFragment.materiaMedicaFavorites.get(tempIndex);
                        answer = currentMateria.getCategoryName();
                    } else {
                        if( doShuffling ) {
                            // Only the right answer's button reads materiaMedicaList in shuffled
                            // mode.
                            if( correctIndex == indexD )
                                currentMateria = QuizRunFragment.materiaMedicaList.get(tempIndex);
                            else
                                currentMateria = QuizRunFragment.materiaMedicaFavorites.get(tempIndex);
                            answer = currentMateria.getName();
                        } else {
                            currentMateria = QuizRunFragment.materiaMedicaList.get(tempIndex);
                            answer = currentMateria.getName();
                        }
                    }
                    tempPK = currentMateria.getId();
                    message = "";
                    break;
                // Formula modes as for button A, keyed on indexD.
                case 3:
                    tempIndex = indexD;
                    if( rollingDice ) {
                        currentFormula = QuizRunFragment.formulaFavorites.get(tempIndex);
                        answer = currentFormula.getCategoryName();
                    } else {
                        if( doShuffling ) {
                            if( correctIndex == indexD )
                                currentFormula = QuizRunFragment.formulaList.get(tempIndex);
                            else
                                currentFormula = QuizRunFragment.formulaFavorites.get(tempIndex);
                            answer = currentFormula.getName();
                        } else {
                            currentFormula = QuizRunFragment.formulaList.get(tempIndex);
                            // In plain mode, stored backslash-and-n pairs become line breaks.
                            answer = currentFormula.getName().replace("\\n", "\n");
                        }
                    }
                    tempPK = currentFormula.getId();
                    message = "";
                    break;
                // Point label and description for indexD.
                case 4:
                    tempIndex = indexD;
                    currentItem = QuizRunFragment.pointLocationList.get(tempIndex);

                    // result unused; the prefix must not be null
                    buttonPrefix.indexOf("Identification by ");
                    if( plainNames ) {
                        answer = currentItem.getName();
                    } else {
                        if( currentItem.hasAttributes() )
                            answer = String.format(Locale.getDefault(), "%s - %s",
                                    currentItem.getName(), currentItem.getAttributes());
                        else
                            answer = currentItem.getName();
                    }

                    tempPK = currentItem.getId();
                    // Detail message shown under D when showDetails is on.
                    message = currentItem.getDescription();
                    break;
                case 5:
                    tempIndex = indexD;
                    currentPulse = QuizRunFragment.pulseList.get(tempIndex);
                    answer = currentPulse.getName();
                    tempPK = currentPulse.getId();
                    message = "";
                    break;
                case 6:
                    tempIndex = indexD;
                    currentTongue = QuizRunFragment.tongueList.get(tempIndex);
                    answer = currentTongue.getName();
                    tempPK = currentTongue.getId();
                    message = "";
                    break;
                // Area 7 reads the drawn item at chosenIndex.
                case 7:
                    tempIndex = chosenIndex;
                    currentTpw = QuizRunFragment.itemList.get(tempIndex);

                    // indexD selects the option text: 0 the answer, 1 to 3 the distractors,
                    // anything else distractor 3.
                    switch( indexD ) {
                        case 0:
                            answer = currentTpw.getAnswer();
                            break;
                        case 1:
                            answer = currentTpw.getDistractor1();
                            break;
                        case 2:
                            answer = currentTpw.getDistractor2();
                            break;
                        default:
                            answer = currentTpw.getDistractor3();
                            break;
                    }
                    tempPK = currentTpw.getId();
                    message = "";
                    break;
                default:
                    answer = null;
                    message = "";
                    break;
            }

        } catch( IndexOutOfBoundsException e ) {
            // Nothing to show for this button
            answer = "";
        }

        // This is the same marker rule, comparing correctIndex with indexD (area 7: indexD is option 0).
        marker = (MainFragment2.area == 7 ? indexD == 0 : correctIndex == indexD) && MainFragment2.showAnswerIds ? "* " + Integer.toString(tempPK) + " " : " ";
        // Label for D, with the optional detail line.
        buttonTxt = marker + "D. " + answer + (MainFragment2.showDetails ? "\n" + message : "");
        return buttonTxt;
    }

    /**
     * Grades a reply given as a button number. ansGiven must use the same numbering as
     * correctButton, A being 0. A wrong reply raises wrongCount and records the right answer's id
     * and text in the missed lists, following the trackAnswers rule. isRoom picks the favorites
     * lists for areas 2 and 3 when looking up the right answer. Throws ValidationException if
     * correctIndex lies past that list.
     */
    public boolean isAnswerCorrect2(boolean isRoom, int ansGiven) throws ValidationException{
        String answer;
        int tempPK;
        boolean isCorrect;
        // check the selected answer to see if its right
        if( correctButton == ansGiven )
            isCorrect = yes;
        else
            isCorrect = no;

        // A correct reply counts and records nothing; it only clears answered.
        if (! (isCorrect) ){
            // With trackAnswers on, only the first wrong reply to a question counts. For example,
            // wrong on B, wrong on C, then right on A adds one to wrongCount. Without trackAnswers
            // every wrong reply counts.
            if( MainFragment2.trackAnswers ) {
                if (! answered )
                    ++wrongCount;
            } else
                ++wrongCount;

            // Values recorded when the area matches no case: id -1 and a null answer.
            answer = null;
            tempPK = -1;

            // Each case checks correctIndex and fetches the right answer's id and name for the
            // missed lists.
            switch( MainFragment2.area )
            {
                case 0:
                    int nbrToTest = QuizRunFragment.auricularPoints.size()-1;
                    // Same bounds check as in getNextQuestion2, but reported under
                    // isAnswerCorrect().
                    if( correctIndex > nbrToTest ) {
                        throw new ValidationException(String.format(Locale.getDefault(),
                                "isAnswerCorrect() : Area = [%d] %s\nType = [%d] %s" +
                                        "\nCategory = [%d] %s\nArrSz = %d\nCorrAns = %d",
                                MainFragment2.area,
                                AppUtils.areaNames[MainFragment2.area].toLowerCase(Locale.getDefault()),
                                MainFragment2.typeId,
                                MainFragment2.typeName,
                                MainFragment2.categoryId,
                                MainFragment2.categoryName,
                                nbrToTest + 1,
                                correctIndex
                        ));
                    }
                    currentAuricular = QuizRunFragment.auricularPoints.get(correctIndex);

                    tempPK = currentAuricular.getId();
                    answer = currentAuricular.getName();

                    break;
                case 1:
                    nbrToTest = QuizRunFragment.pathologyList.size()-1;
                    if( correctIndex > nbrToTest ) {
                        throw new ValidationException(String.format(Locale.getDefault(),
                                "isAnswerCorrect() : Area = [%d] %s\nType = [%d] %s" +
                                        "\nCategory = [%d] %s\nArrSz = %d\nCorrAns = %d",
                                MainFragment2.area,
                                AppUtils.areaNames[MainFragment2.area].toLowerCase(Locale.getDefault()),
                                MainFragment2.typeId,
                                MainFragment2.typeName,
                                MainFragment2.categoryId,
                                MainFragment2.categoryName,
                                nbrToTest + 1,
                                correctIndex
                        ));
                    }
                    currentZangfu = QuizRunFragment.pathologyList.get(correctIndex);

                    tempPK = currentZangfu.getId();
                    answer = currentZangfu.getName();

                    break;
                case 2:
                    // isRoom picks favorites or the main list. correctIndex only has meaning
                    // against the list the question was dealt from.
                    if( isRoom )
                        nbrToTest = QuizRunFragment.materiaMedicaFavorites.size()-1;
                    else
                        nbrToTest = QuizRunFragment.materiaMedicaList.size()-1;

                    if( correctIndex > nbrToTest ) {
                        throw new ValidationException(String.format(Locale.getDefault(),
                                "isAnswerCorrect() : Area = [%d] %s\nType = [%d] %s" +
                                        "\nCategory = [%d] %s\nArrSz = %d\nCorrAns = %d",
                                MainFragment2.area,
                                AppUtils.areaNames[MainFragment2.area].toLowerCase(Locale.getDefault()),
                                MainFragment2.typeId,
                                MainFragment2.typeName,
                                MainFragment2.categoryId,
                                MainFragment2.categoryName,
                                nbrToTest + 1,
                                correctIndex
                        ));
                    }

                    // Reads the same list the bounds check measured.
                    if( isRoom )
                        currentMateria = QuizRunFragment.materiaMedicaFavorites.get(correctIndex);
                    else
                        currentMateria = QuizRunFragment.materiaMedicaList.get(correctIndex);
                    tempPK = currentMateria.getId();
                    // The missed entry records the item's name.
                    answer = currentMateria.getName();

                    break;
                case 3:
                    if( isRoom )
                        nbrToTest = QuizRunFragment.formulaFavorites.size()-1;
                    else
                        nbrToTest = QuizRunFragment.formulaList.size()-1;

                    if( correctIndex > nbrToTest ) {
                        throw new ValidationException(String.format(Locale.getDefault(),
                                "isAnswerCorrect() : Area = [%d] %s\nType = [%d] %s" +
                                        "\nCategory = [%d] %s\nArrSz = %d\nCorrAns = %d",
                                MainFragment2.area,
                                AppUtils.areaNames[MainFragment2.area].toLowerCase(Locale.getDefault()),
                                MainFragment2.typeId,
                                MainFragment2.typeName,
                                MainFragment2.categoryId,
                                MainFragment2.categoryName,
                                nbrToTest + 1,
                                correctIndex
                        ));
                    }

                    // Formulas use the same favorites-or-main choice, reading the list the bounds
                    // check measured.
                    if( isRoom )
                        currentFormula = QuizRunFragment.formulaFavorites.get(correctIndex);
                    else
                        currentFormula = QuizRunFragment.formulaList.get(correctIndex);

                    tempPK = currentFormula.getId();
                    answer = currentFormula.getName();

                    break;
                case 4:
                    nbrToTest = QuizRunFragment.pointLocationList.size()-1;
                    if( correctIndex > nbrToTest ) {
                        throw new ValidationException(String.format(Locale.getDefault(),
                                "isAnswerCorrect() : Area = [%d] %s\nType = [%d] %s" +
                                        "\nCategory = [%d] %s\nArrSz = %d\nCorrAns = %d",
                                MainFragment2.area,
                                AppUtils.areaNames[MainFragment2.area].toLowerCase(Locale.getDefault()),
                                MainFragment2.typeId,
                                MainFragment2.typeName,
                                MainFragment2.categoryId,
                                MainFragment2.categoryName,
                                nbrToTest + 1,
                                correctIndex
                        ));
                    }

                    currentItem= QuizRunFragment.pointLocationList.get(correctIndex);
                    tempPK = currentItem.getId();
                    answer = currentItem.getName();

                    break;
                case 5:
                    nbrToTest = QuizRunFragment.pulseList.size()-1;
                    if( correctIndex > nbrToTest ) {
                        throw new ValidationException(String.format(Locale.getDefault(),
                                "isAnswerCorrect() : Area = [%d] %s\nType = [%d] %s" +
                                        "\nCategory = [%d] %s\nArrSz = %d\nCorrAns = %d",
                                MainFragment2.area,
                                AppUtils.areaNames[MainFragment2.area].toLowerCase(Locale.getDefault()),
                                MainFragment2.typeId,
                                MainFragment2.typeName,
                                MainFragment2.categoryId,
                                MainFragment2.categoryName,
                                nbrToTest + 1,
                                correctIndex
                        ));
                    }
                    currentPulse = QuizRunFragment.pulseList.get(correctIndex);

                    tempPK = currentPulse.getId();
                    answer = currentPulse.getName();

                    break;
                case 6:
                    nbrToTest = QuizRunFragment.tongueList.size()-1;
                    if( correctIndex > nbrToTest ) {
                        throw new ValidationException(String.format(Locale.getDefault(),
                                "isAnswerCorrect() : Area = [%d] %s\nType = [%d] %s" +
                                        "\nCategory = [%d] %s\nArrSz = %d\nCorrAns = %d",
                                MainFragment2.area,
                                AppUtils.areaNames[MainFragment2.area].toLowerCase(Locale.getDefault()),
                                MainFragment2.typeId,
                                MainFragment2.typeName,
                                MainFragment2.categoryId,
                                MainFragment2.categoryName,
                                nbrToTest + 1,
                                correctIndex
                        ));
                    }
                    currentTongue = QuizRunFragment.tongueList.get(correctIndex);

                    tempPK = currentTongue.getId();
                    answer = currentTongue.getName();

                    break;
                case 7:
                    nbrToTest = QuizRunFragment.itemList.size()-1;
                    if( correctIndex > nbrToTest ) {
                        throw new ValidationException(String.format(Locale.getDefault(),
                                "isAnswerCorrect() : Area = [%d] %s\nType = [%d] %s" +
                                        "\nCategory = [%d] %s\nArrSz = %d\nCorrAns = %d",
                                MainFragment2.area,
                                AppUtils.areaNames[MainFragment2.area].toLowerCase(Locale.getDefault()),
                                MainFragment2.typeId,
                                MainFragment2.typeName,
                                MainFragment2.categoryId,
                                MainFragment2.categoryName,
                                nbrToTest + 1,
                                correctIndex
                        ));
                    }
                    // Area 7 bounds check passed; reads the drawn item.
                    currentTpw = QuizRunFragment.itemList.get(correctIndex);

                    tempPK = currentTpw.getId();
                    // For area 7 the recorded text is the item's answer, not a name.
                    answer = currentTpw.getAnswer();

                    break;
            }
            // Add in if they missed the question or not

            if (MainFragment2.trackAnswers) {
                // Same first-miss rule as for wrongCount. missedIndexes and missedAnswers always
                // grow together, so they stay parallel.
                if (!answered) {
                    missedIndexes.add(tempPK);
                    missedAnswers.add(answer);
                }
            } else {
                // Without trackAnswers every wrong reply is recorded, so a question missed twice
                // appears twice.
                missedIndexes.add(tempPK);
                missedAnswers.add(answer);
            }

            // Marks the question as missed so repeat wrong replies are ignored under trackAnswers.
            // A correct reply resets the flag for the next question.
            answered = yes;
        } else
            answered = no;

        return isCorrect;

    } // end isAnswerCorrect2()


    /**
     * Grades a typed reply by comparing its text, ignoring case, with the right answer's name (in
     * area 7, its answer text); for example 'heart' matches 'Heart'. Unlike isAnswerCorrect2 it
     * looks the answer up before grading, so the bounds check can throw ValidationException even
     * for a right reply. It raises wrongCount on every wrong reply whatever trackAnswers says, and
     * ansGiven must not be null.
     */
    public boolean isAnswerCorrect3(boolean isRoom, String ansGiven) throws ValidationException{
        String answer;
        int tempPK;
        boolean isCorrect;

        // Starts as the empty string, so for an area outside 0 to 7 only an empty reply counts as
        // correct.
        answer = "";
        // Id recorded for an area outside 0 to 7.
        tempPK = -1;

        // Same per-area checks and lookups as isAnswerCorrect2, done before grading.
        switch( MainFragment2.area )
        {
            case 0:
                int nbrToTest = QuizRunFragment.auricularPoints.size()-1;
                if( correctIndex > nbrToTest ) {
                    throw new ValidationException(String.format(Locale.getDefault(),
                            "isAnswerCorrect() : Area = [%d] %s\nType = [%d] %s" +
                                    "\nCategory = [%d] %s\nArrSz = %d\nCorrAns = %d",
                            MainFragment2.area,
                            AppUtils.areaNames[MainFragment2.area].toLowerCase(Locale.getDefault()),
                            MainFragment2.typeId,
                            MainFragment2.typeName,
                            MainFragment2.categoryId,
                            MainFragment2.categoryName,
                            nbrToTest + 1,
                            correctIndex
                    ));
                }
                currentAuricular = QuizRunFragment.auricularPoints.get(correctIndex);

                tempPK = currentAuricular.getId();
                answer = currentAuricular.getName();

                break;
            case 1:
                nbrToTest = QuizRunFragment.pathologyList.size()-1;
                if( correctIndex > nbrToTest ) {
                    throw new ValidationException(String.format(Locale.getDefault(),
                            "isAnswerCorrect() : Area = [%d] %s\nType = [%d] %s" +
                                    "\nCategory = [%d] %s\nArrSz = %d\nCorrAns = %d",
                            MainFragment2.area,
                            AppUtils.areaNames[MainFragment2.area].toLowerCase(Locale.getDefault()),
                            MainFragment2.typeId,
                            MainFragment2.typeName,
                            MainFragment2.categoryId,
                            MainFragment2.categoryName,
                            nbrToTest + 1,
                            correctIndex
                    ));
                }
                currentZangfu = QuizRunFragment.pathologyList.get(correctIndex);

                tempPK = currentZangfu.getId();
                answer = currentZangfu.getName();

                break;
            case 2:
                // isRoom picks the favorites or main materia medica list, which must be the list
                // the question was dealt from.
                if( isRoom )
                    nbrToTest = QuizRunFragment.materiaMedicaFavorites.size()-1;
                else
                    nbrToTest = QuizRunFragment.materiaMedicaList.size()-1;

                if( correctIndex > nbrToTest ) {
                    throw new ValidationException(String.format(Locale.getDefault(),
                            "isAnswerCorrect() : Area = [%d] %s\nType = [%d] %s" +
                                    "\nCategory = [%d] %s\nArrSz = %d\nCorrAns = %d",
                            MainFragment2.area,
                            AppUtils.areaNames[MainFragment2.area].toLowerCase(Locale.getDefault()),
                            MainFragment2.typeId,
                            MainFragment2.typeName,
                            MainFragment2.categoryId,
                            MainFragment2.categoryName,
                            nbrToTest + 1,
                            correctIndex
                    ));
                }

                // Reads the list the bounds check measured.
                if( isRoom )
                    currentMateria = QuizRunFragment.materiaMedicaFavorites.get(correctIndex);
                else
                    currentMateria = QuizRunFragment.materiaMedicaList.get(correctIndex);
                tempPK = currentMateria.getId();
                answer = currentMateria.getName();

                break;
            case 3:
                if( isRoom )
                    nbrToTest = QuizRunFragment.formulaFavorites.size()-1;
                else
                    nbrToTest = QuizRunFragment.formulaList.size()-1;

                if( correctIndex > nbrToTest ) {
                    throw new ValidationException(String.format(Locale.getDefault(),
                            "isAnswerCorrect() : Area = [%d] %s\nType = [%d] %s" +
                                    "\nCategory = [%d] %s\nArrSz = %d\nCorrAns = %d",
                            MainFragment2.area,
                            AppUtils.areaNames[MainFragment2.area].toLowerCase(Locale.getDefault()),
                            MainFragment2.typeId,
                            MainFragment2.typeName,
                            MainFragment2.categoryId,
                            MainFragment2.categoryName,
                            nbrToTest + 1,
                            correctIndex
                    ));
                }

                if( isRoom )
                    currentFormula = QuizRunFragment.formulaFavorites.get(correctIndex);
                else
                    currentFormula = QuizRunFragment.formulaList.get(correctIndex);

                tempPK = currentFormula.getId();
                answer = currentFormula.getName();

                break;
            case 4:
                nbrToTest = QuizRunFragment.pointLocationList.size()-1;
                if( correctIndex > nbrToTest ) {
                    throw new ValidationException(String.format(Locale.getDefault(),
                            "isAnswerCorrect() : Area = [%d] %s\nType = [%d] %s" +
                                    "\nCategory = [%d] %s\nArrSz = %d\nCorrAns = %d",
                            MainFragment2.area,
                            AppUtils.areaNames[MainFragment2.area].toLowerCase(Locale.getDefault()),
                            MainFragment2.typeId,
                            MainFragment2.typeName,
                            MainFragment2.categoryId,
                            MainFragment2.categoryName,
                            nbrToTest + 1,
                            correctIndex
                    ));
                }

                currentItem = QuizRunFragment.pointLocationList.get(correctIndex);
                tempPK = currentItem.getId();
                answer = currentItem.getName();

                break;
            case 5:
                nbrToTest = QuizRunFragment.pulseList.size()-1;
                if( correctIndex > nbrToTest ) {
                    throw new ValidationException(String.format(Locale.getDefault(),
                            "isAnswerCorrect() : Area = [%d] %s\nType = [%d] %s" +
                                    "\nCategory = [%d] %s\nArrSz = %d\nCorrAns = %d",
                            MainFragment2.area,
                            AppUtils.areaNames[MainFragment2.area].toLowerCase(Locale.getDefault()),
                            MainFragment2.typeId,
                            MainFragment2.typeName,
                            MainFragment2.categoryId,
                            MainFragment2.categoryName,
                            nbrToTest + 1,
                            correctIndex
                    ));
                }
                currentPulse = QuizRunFragment.pulseList.get(correctIndex);

                tempPK = currentPulse.getId();
                answer = currentPulse.getName();
                break;
            case 6:
                nbrToTest = QuizRunFragment.tongueList.size()-1;
                if( correctIndex > nbrToTest ) {
                    throw new ValidationException(String.format(Locale.getDefault(),
                            "isAnswerCorrect() : Area = [%d] %s\nType = [%d] %s" +
                                    "\nCategory = [%d] %s\nArrSz = %d\nCorrAns = %d",
                            MainFragment2.area,
                            AppUtils.areaNames[MainFragment2.area].toLowerCase(Locale.getDefault()),
                            MainFragment2.typeId,
                            MainFragment2.typeName,
                            MainFragment2.categoryId,
                            MainFragment2.categoryName,
                            nbrToTest + 1,
                            correctIndex
                    ));
                }
                currentTongue = QuizRunFragment.tongueList.get(correctIndex);

                tempPK = currentTongue.getId();
                answer = currentTongue.getName();
                break;
            // Area 7 compares the reply with the item's answer text.
            case 7:
                nbrToTest = QuizRunFragment.itemList.size()-1;
                if( correctIndex > nbrToTest ) {
                    throw new ValidationException(String.format(Locale.getDefault(),
                            "isAnswerCorrect() : Area = [%d] %s\nType = [%d] %s" +
                                    "\nCategory = [%d] %s\nArrSz = %d\nCorrAns = %d",
                            MainFragment2.area,
                            AppUtils.areaNames[MainFragment2.area].toLowerCase(Locale.getDefault()),
                            MainFragment2.typeId,
                            MainFragment2.typeName,
                            MainFragment2.categoryId,
                            MainFragment2.categoryName,
                            nbrToTest + 1,
                            correctIndex
                    ));
                }
                currentTpw = QuizRunFragment.itemList.get(correctIndex);

                tempPK = currentTpw.getId();
                // The right answer's text for area 7.
                answer = currentTpw.getAnswer();

                break;
        }

        // check the selected answer to see if its right
        if( ansGiven.equalsIgnoreCase(answer) )
            isCorrect = yes;
        else
            isCorrect = no;

        // Only a wrong reply changes wrongCount or the missed lists.
        if (! (isCorrect) ){
            // Counted on every wrong reply. Here only the missed lists follow the trackAnswers
            // rule.
            ++wrongCount;

            if( MainFragment2.trackAnswers ) {
                // Under trackAnswers, only the first miss on a question is recorded.
                if (!answered) {
                    missedIndexes.add(tempPK);
                    missedAnswers.add(answer);
                }
            } else {
                // Without trackAnswers every miss is recorded, keeping both lists parallel.
                missedIndexes.add(tempPK);
                missedAnswers.add(answer);
            }

            // answered becomes true on a miss and false on a correct reply, as in
            // isAnswerCorrect2.
            answered = yes;
        } else
            answered = no;

        // True only for a case-insensitive exact match.
        return isCorrect;

    } // end isAnswerCorrect3()


    /**
     * Size of the item list for the current area, using favorites for areas 2 and 3 when isRoom is
     * true. Returns 0 for an area outside 0 to 7.
     */
    public int getItemCount(boolean isRoom) {
        int ret = 0;
        // The area read here is the one in effect when the method is called.
        switch( MainFragment2.area ) {
            case 0:
                ret = QuizRunFragment.auricularPoints.size();
                break;
            case 1:
                ret = QuizRunFragment.pathologyList.size();
                break;
            case 2:
                if( isRoom )
                    ret = QuizRunFragment.materiaMedicaFavorites.size();
                else
                    ret = QuizRunFragment.materiaMedicaList.size();
                break;
            case 3:
                if( isRoom )
                    ret = QuizRunFragment.formulaFavorites.size();
                else
                    ret = QuizRunFragment.formulaList.size();
                break;
            case 4:
                ret = QuizRunFragment.pointLocationList.size();
                // Shuffled point quizzes have a fixed length of maxQuestions whatever the loaded
                // count. shakeTheDice2 recycles the asked flags each round to allow this.
                if( shuffled )
                    ret = maxQuestions;
                break;
            case 5:
                ret = QuizRunFragment.pulseList.size();
                break;
            case 6:
                ret = QuizRunFragment.tongueList.size();
                break;
            case 7:
                ret = QuizRunFragment.itemList.size();
                break;
        } // end switch(Area)

        // The constructor uses this as questionTotal and the size of askedFlags.
        return ret;
    }

    /**
     *
     * @return Number of items user has correct
     */
    public int getCorrectCount(){
        // For example, 20 questions with 3 counted wrong give 17.
        return this.questionTotal - this.wrongCount;
    }

    /**
     * Returns the answers the user missed.
     * @return Semicolon separated answer texts
     */
    public String getMissedAnswers(){
        // Joins the missed answer texts with semicolons and no spaces: ['a', 'b'] gives 'a;b', and
        // an empty list gives an empty string.
        StringBuffer sb = new StringBuffer();
        int i = 0;
        // The separator goes before every entry except the first, so there is none at either end.
        while( i < this.missedAnswers.size()) {
            if( i > 0 )
                sb.append(";");
            // Entries appear in the order the misses were recorded.
            sb.append(this.missedAnswers.get(i));
            ++i;
        }
        return sb.toString();
    }

    /**
     *
     * @return IN clause built from the ids of the missed items
     */
    public String getMissedIds(){
        // Joins the missed ids with commas, for example 12 and 40 give '12,40', and passes them to
        // DatabaseHelper.buildInClause together with the area's table name and '_id'. An area
        // outside 0 to 7 gives an empty string.
        String whereInClause;
        StringBuffer sb = new StringBuffer();
        int i = 0;
        // The comma goes before every id except the first.
        while( i < this.missedIndexes.size()) {
            if( i > 0 )
                sb.append(",");
            sb.append(this.missedIndexes.get(i).toString());
            ++i;
        }

        // Table name for each area, in the same area numbering as the rest of the class.
        switch( MainFragment2.area ) {
            case 0:
                whereInClause = DatabaseHelper.buildInClause(
                        "auricular", "_id", sb.toString());
                break;
            case 1:
                whereInClause = DatabaseHelper.buildInClause(
                        "zangfupathology", "_id", sb.toString());
                break;
            case 2:
                whereInClause = DatabaseHelper.buildInClause(
                        "materiamedica", "_id", sb.toString());
                break;
            case 3:
                whereInClause = DatabaseHelper.buildInClause(
                        "formulas", "_id", sb.toString());
                break;
            case 4:
                whereInClause = DatabaseHelper.buildInClause(
                        "pointslocation", "_id", sb.toString());
                break;
            case 5:
                whereInClause = DatabaseHelper.buildInClause(
                        "pulsediag", "_id", sb.toString());
                break;
            case 6:
                whereInClause = DatabaseHelper.buildInClause(
                        "tongue", "_id", sb.toString());
                break;
            case 7:
                whereInClause = DatabaseHelper.buildInClause(
                        "tpwquiz", "_id", sb.toString());
                break;
            default:
                whereInClause = "";
                break;
        }

        // Logs the clause that was built when debug mode is on.
        if( AppUtils.debugMode ) {
            Log.i( "RQ:getMissed_IdItems()",  whereInClause);
        }

        return whereInClause;
    }

    /**
     * Records the start instant in milliseconds; stopTimer measures from here.
     */
    public void startTimer(){
        this.startTime = System.currentTimeMillis();
    }

    public void stopTimer(){
        // Whole seconds, truncated: 12,999 ms gives 12. A later call recomputes from the same
        // start.
        this.elapsedSeconds = (int)((System.currentTimeMillis()-this.startTime)/1000);
    }

    /**
     * Value from the most recent stopTimer call, or 0 if it never ran.
     */
    public int getElapsedSeconds() {
        return this.elapsedSeconds;
    }

    /**
     * Returns a new Date for the current moment on each call.
     */
    public Date getNow() {
        return new Date();
    }

    /**
     * Counts the answer options of the area 7 item at chosenIndex. The count starts at 2 and gains
     * one each for a non-empty distractor 3 and a non-empty distractor 2, giving 2 to 4. Other
     * areas return 0. It also leaves currentTpw on that item, and chosenIndex must be a valid
     * position in itemList.
     */
    protected int getOptionCount(){
        int max = 0;

        switch( MainFragment2.area ) {
            case 7:
                // Reads the drawn item by its list position.
                currentTpw = QuizRunFragment.itemList.get(chosenIndex);

                // at least two choices
                max = 2;
                // Null and empty strings both leave the count unchanged.
                if( currentTpw.getDistractor3() != null && currentTpw.getDistractor3().length() > 0 )
                    ++max;

                if( currentTpw.getDistractor2() != null && currentTpw.getDistractor2().length() > 0 )
                    ++max;
                break;
        }

        // shakeTheDice2 uses this as maxChoices and as the bound for option draws in area 7.
        return max;
    }
}
