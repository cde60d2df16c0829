/*
 * Saves and restores per-area screen state as a stack of SelectionPath snapshots, held in static
 * fields of MainFragment2. pushSelectionArguments copies the live fields of one area, plus a
 * shared block of search and filter fields, into a new entry through updateSelectionArguments and
 * appends it. updateTopSelectionArguments rewrites the newest entry in place,
 * processTopSelectionArguments copies it back into the live fields, and popSelectionArguments
 * drops it. MainFragment2.stackCount is kept equal to the list size, so the top entry is at index
 * stackCount - 1, and each push or pop also moves one per-area counter. clearSelectionArguments
 * empties the whole stack and resets one area's fields, and getAreaName turns area codes into
 * labels for the log lines.
 */
package com.drasalin.tcmaid.misc;

import android.util.Log;

import com.drasalin.tcmaid.MainFragment2;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Keeps a stack of {@link SelectionPath} entries that save and restore the selection state of each area.
 * Area codes are the values named in {@link #getAreaName(int)}.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class SelectionStackHelper {

    // Sole source of defaultFalse. Neither field is final, and defaultFalse is computed once when
    // the class initializes, so a later change here would not reach it.
    private static boolean defaultTrue = true;
    // Static fields initialize in declaration order, so this reads defaultTrue after it is set and
    // holds false. The per-area boolean resets in clearSelectionArguments use it, and so does the
    // selectionFlag reset.
    private static boolean defaultFalse = !defaultTrue;

    // Discards the newest snapshot without applying it. A caller that wants the state of the entry
    // now on top calls processTopSelectionArguments afterwards. Nothing happens when stackCount is
    // zero or the list was never created, so an extra pop on an empty stack changes nothing. The
    // code passed here must match the one used for the matching push, otherwise one per-area
    // counter ends up too high and another too low.
    public static void popSelectionArguments(int currentArea) {

        if (MainFragment2.stackCount > 0) {
            if (MainFragment2.selectionPaths != null) {

                // Logged before anything changes, so spCounter shows the depth before this pop.
                if (AppUtils.loggingEnabled)
                    Log.d("jbjbjb",
                            String.format(Locale.getDefault(),
                                    "\nAH-popSelectionArguments <%s> spCounter = %d\nScreen Title <%s> stsCount = %d",
                                    getAreaName(currentArea),
                                    MainFragment2.stackCount, MainFragment2.peekPath(),
                                    MainFragment2.navigationStack.size()));

                // Mirrors the counter switch in pushSelectionArguments case for case, so a push
                // and a pop with the same code leave every per-area counter where it started. The
                // negative codes beside each area are that area's list screens, as getAreaName
                // labels them.
                switch (currentArea) {
                    case 1: // auricular
                    case -2147483642:
                    case -2147483641:
                        MainFragment2.auricularCount--;
                        break;
                    case 4: // diagnosis
                    case -2147483640:
                        MainFragment2.diagnosisCount--;
                        break;
                    case 8: // formulas
                    case -2147483639:
                    case -2147483638:
                        MainFragment2.formulaCount--;
                        break;
                    case 32: // herbs
                    case -2147483637:
                    case -2147483636:
                        MainFragment2.herbCount--;
                        break;
                    case 128: // points
                    case -2147483635:
                        MainFragment2.pointCount--;
                        break;
                    case 256: // pulse
                    case -2147483634:
                        MainFragment2.pulseCount--;
                        break;
                    // Scalp codes 524288 and -2147483633 share sixCount with the six codes, the
                    // same grouping that push uses, so the two stay balanced.
                    case 1024: // six
                    case 524288: // scalp
                    case -2147483633:
                    case -2147483632:
                        MainFragment2.sixCount--;
                        break;
                    case 2048: // studyhall
                    case -2147483631:
                        MainFragment2.studyhallCount--;
                        break;
                    case 65536: // food
                    case -2147483630:
                    case -2147483629:
                        MainFragment2.foodCount--;
                        break;
                    case 4096: // tongue
                    case -2147483628:
                        MainFragment2.tongueCount--;
                        break;
                    case 8192: // tung
                    case -2147483627:
                        MainFragment2.tungCount--;
                        break;
                    case 16384: // tx
                    case -2147483626:
                        MainFragment2.txCount--;
                        break;
                    case 32768: // wrist
                    case -2147483625:
                        MainFragment2.wristCount--;
                        break;
                    // Tongue cam and alternate tongue have only negative codes and their own
                    // counters, kept apart from tongueCount.
                    case -2147483623: // tongue cam
                        MainFragment2.tongueCamCount--;
                        break;
                    case -2147483622: // alternate tongue
                        MainFragment2.tongueAltCount--;
                        break;
                    // Codes for other screens, such as the search codes, move no per-area counter
                    // but still shrink the stack below.
                    default:
                        break;
                }

                // Decrementing first makes stackCount the index of the last element. With three
                // entries it becomes 2, and remove(2) drops the third. Passing an int removes by
                // position, which keeps stackCount equal to the list size.
                MainFragment2.stackCount--;
                MainFragment2.selectionPaths.remove(MainFragment2.stackCount);

            }
        }
    }

    // Applies the newest snapshot to the live fields without removing it, so the same entry can be
    // applied again on a later return. Nothing happens on an empty or never-created stack. The
    // area code chooses which per-area fields are restored, so it should be the area the entry was
    // saved for.
    public static void processTopSelectionArguments(int currentArea) {
        if (MainFragment2.stackCount > 0) {
            if (MainFragment2.selectionPaths != null) {
                // The top of the stack is at stackCount - 1. This relies on stackCount matching
                // the list size, which push, pop and clear keep in step.
                SelectionPath path = MainFragment2.selectionPaths.get(MainFragment2.stackCount - 1);
                processSelectionArguments(currentArea, path);
            }
        }
    }

    // Overwrites the newest snapshot with the current live fields, so changes made on the current
    // screen are kept without pushing a new entry. Counters and stackCount stay as they are, and
    // nothing happens when the stack is empty.
    public static void updateTopSelectionArguments(int currentArea) {
        if (MainFragment2.stackCount > 0) {
            if (MainFragment2.selectionPaths != null) {
                SelectionPath path = MainFragment2.selectionPaths.get(MainFragment2.stackCount - 1);
                // The entry is the object already held in the list, so filling it in place updates
                // the stack and needs no re-add.
                updateSelectionArguments(currentArea, path);
            }
        }
    }

    // Copies one SelectionPath back into the static fields of MainFragment2 in three steps: the
    // guarded shared block, then selectionFlag and listOffset, then the fields of the area that
    // currentArea selects. For a given code it reads back the fields that updateSelectionArguments
    // wrote, with the differences noted in the tongue, studyhall and search cases below.
    private static void processSelectionArguments(int currentArea, SelectionPath path) {

        if (AppUtils.loggingEnabled)
            Log.d("jbjbjb",
                    String.format(Locale.getDefault(),
                            "\nAH-processSelectionArguments <%s> spCounter = %d\nScreen Title <%s> stsCount = %d",
                            getAreaName(currentArea),
                            MainFragment2.stackCount, MainFragment2.peekPath(),
                            MainFragment2.navigationStack.size()));

        /*
         * The shared state is only restored while no selection count is set.
         */
        if (MainFragment2.selectionCount == 0) {
            // selectionCount is itself restored in this block. For example, restoring an entry
            // saved with a count of 3 makes the live count 3, so the next restore skips this whole
            // block until the count returns to 0, as clearSelectionArguments does.
            MainFragment2.presetTitle = path.getPresetTitle();
            MainFragment2.lastSearchText = path.getLastSearchText();
            MainFragment2.selectionCount = path.getSelectionCount();

            MainFragment2.filterPoints = path.isFilterPoints();
            MainFragment2.dedupeJoin = path.isDedupeJoin();
            MainFragment2.filterTung = path.isFilterTung();

            MainFragment2.currentHerbName = path.getCurrentHerbName();

            // Each collection getter is handed the live collection, and its return value becomes
            // the new field value. clearSelectionArguments later calls clear() on all three
            // fields, so they need to be non-null by then.
            MainFragment2.matchedIds = path.getMatchedIds(MainFragment2.matchedIds);
            MainFragment2.keywords = path.getKeywords(MainFragment2.keywords);
            MainFragment2.matchedNames = path.getMatchedNames(MainFragment2.matchedNames);
        }
        // Lies outside the selectionCount guard, so this flag is restored on every call.
        MainFragment2.selectionFlag = path.isSelectionFlag();
        // Search-area entries never store listOffset (see updateSelectionArguments), so for code
        // 1048576 the live offset is kept instead of being replaced by the entry's value.
        if (currentArea != 1048576) {
            MainFragment2.listOffset = path.getListOffset();
        }

        // An area's positive code and its list-screen codes restore the same fields, because
        // updateSelectionArguments saves them the same way.
        switch (currentArea) {
            case 1: // auricular
            case -2147483642:
            case -2147483641:
                MainFragment2.auricularSelection = path.getSelection();
                MainFragment2.auricularAltSelection = path.getAltSelection();
                MainFragment2.auricularQuery = path.getQuery();
                MainFragment2.auricularQueryValue = path.getQueryValue();
                MainFragment2.auricularChecked = path.isChecked();
                MainFragment2.auricularMarked = path.isMarked();
                MainFragment2.auricularMarkValue = path.getMarkValue();
                if (MainFragment2.auricularSelection == null) {
                    String altSelection = MainFragment2.auricularAltSelection;
                }
                // The current list is passed to the getter and the result replaces it, the same
                // pattern as the shared collections above.
                MainFragment2.auricularList = path.getList(MainFragment2.auricularList);
                // The saved-selection slot comes back along with the live selection, so a later
                // searchArea update reads the value this entry held.
                MainFragment2.auricularSavedSelection = path.getAuricularSelection();
                break;

            case 4: // diagnosis
            case -2147483640:
                MainFragment2.diagnosisSelection = path.getSelection();
                MainFragment2.diagnosisSelection2 = path.getSelection2();
                MainFragment2.diagnosisSelection3 = path.getSelection3();
                MainFragment2.diagnosisSelection4 = path.getSelection4();
                MainFragment2.diagnosisQuery = path.getQuery();
                MainFragment2.diagnosisQueryValue = path.getQueryValue();
                MainFragment2.diagnosisIndex = path.getIndex();
                // Diagnosis carries four selection levels and four matching saved slots, each
                // restored on its own. diagnosisIndex comes back as saved, and
                // clearSelectionArguments resets it to AppUtils.defaultIndex rather than null.
                MainFragment2.diagnosisCategory = path.getCategory();
                MainFragment2.diagnosisList = path.getList(MainFragment2.diagnosisList);
                MainFragment2.diagnosisSavedSelection = path.getDiagnosisSelection();
                MainFragment2.diagnosisSavedSelection2 = path.getDiagnosisSelection2();
                MainFragment2.diagnosisSavedSelection3 = path.getDiagnosisSelection3();
                MainFragment2.diagnosisSavedSelection4 = path.getDiagnosisSelection4();
                break;

            case 8: // formulas
            case -2147483639:
            case -2147483638:
                MainFragment2.formulaSelection = path.getSelection();
                MainFragment2.formulaAltSelection = path.getAltSelection();
                MainFragment2.formulaQuery = path.getQuery();
                MainFragment2.formulaQueryValue = path.getQueryValue();
                MainFragment2.formulaChecked = path.isChecked();
                // Shows presetTitle as it stands after the shared block, which keeps its live
                // value when the selectionCount guard skipped that block.
                if (AppUtils.presetLogging)
                    Log.d("jbjbjb", "AH-processSelectionArguments preSetTitle = " + MainFragment2.presetTitle);
                MainFragment2.formulaMarked = path.isMarked();
                MainFragment2.formulaMarkValue = path.getMarkValue();
                if (MainFragment2.formulaSelection == null) {
                    String altSelection = MainFragment2.formulaAltSelection;
                }
                MainFragment2.formulaList = path.getList(MainFragment2.formulaList);
                MainFragment2.formulaSavedSelection = path.getFormulaSelection();
                break;

            case 32: // herbs
            case -2147483637:
            case -2147483636:
                MainFragment2.herbSelection = path.getSelection();
                MainFragment2.herbAltSelection = path.getAltSelection();
                MainFragment2.herbQuery = path.getQuery();
                MainFragment2.herbQueryValue = path.getQueryValue();
                MainFragment2.herbChecked = path.isChecked();
                MainFragment2.herbMarked = path.isMarked();
                MainFragment2.herbMarkValue = path.getMarkValue();
                // Herbs are the only area whose entry also carries a group flag and a group value.
                MainFragment2.herbGroupFlag = path.isGroupFlag();
                MainFragment2.herbGroupValue = path.getGroupValue();
                if (MainFragment2.herbSelection == null) {
                    String altSelection = MainFragment2.herbAltSelection;
                }
                MainFragment2.herbList = path.getList(MainFragment2.herbList);
                MainFragment2.herbSavedSelection = path.getHerbSelection();
                break;

            case 128: // points
            case -2147483635:
                MainFragment2.pointSelection = path.getSelection();
                MainFragment2.pointQuery = path.getQuery();
                // Paired with the ahset log in updateSelectionArguments, so the point query can be
                // compared between save and restore.
                if (AppUtils.detailLogging)
                    Log.d("MyDebug", String.format(Locale.getDefault(),
                            "ahget - %s", MainFragment2.pointQuery));
                MainFragment2.pointQueryValue = path.getQueryValue();
                MainFragment2.pointChecked = path.isChecked();
                // Points use both option flags and the extra fields of the entry. Tung reuses only
                // the second option slot, for its single option.
                MainFragment2.pointFirstOption = path.isFirstOption();
                MainFragment2.pointSecondOption = path.isSecondOption();
                MainFragment2.pointCategory = path.getCategory();
                MainFragment2.pointExtra = path.getExtra();
                MainFragment2.pointExtraFlag = path.isExtraFlag();
                MainFragment2.pointMarked = path.isMarked();
                MainFragment2.pointMarkValue = path.getMarkValue();
                MainFragment2.pointList = path.getList(MainFragment2.pointList);
                MainFragment2.pointSavedSelection = path.getPointSelection();
                break;

            case 256: // pulse
            case -2147483634:
                MainFragment2.pulseSelection = path.getSelection();
                MainFragment2.pulseQuery = path.getQuery();
                MainFragment2.pulseQueryValue = path.getQueryValue();
                MainFragment2.pulseChecked = path.isChecked();
                MainFragment2.pulseCategory = path.getCategory();
                MainFragment2.pulseMarked = path.isMarked();
                MainFragment2.pulseMarkValue = path.getMarkValue();
                MainFragment2.pulseList = path.getList(MainFragment2.pulseList);
                MainFragment2.pulseSavedSelection = path.getPulseSelection();
                break;

            // Scalp has its own case here and in updateSelectionArguments, although push and pop
            // count it under sixCount.
            case 524288: // scalp
            case -2147483633:
                MainFragment2.scalpSelection = path.getSelection();
                MainFragment2.scalpQuery = path.getQuery();
                MainFragment2.scalpQueryValue = path.getQueryValue();
                MainFragment2.scalpCategory = path.getCategory();
                MainFragment2.scalpList = path.getList(MainFragment2.scalpList);
                MainFragment2.scalpSavedSelection = path.getScalpSelection();
                break;

            case 1024: // six
            case -2147483632:
                MainFragment2.sixSelection = path.getSelection();
                MainFragment2.sixQuery = path.getQuery();
                MainFragment2.sixQueryValue = path.getQueryValue();
                MainFragment2.sixCategory = path.getCategory();
                MainFragment2.sixList = path.getList(MainFragment2.sixList);
                MainFragment2.sixSavedSelection = path.getSixSelection();
                break;

            case 2048: // studyhall
            case -2147483631:
                MainFragment2.studyhallSelection = path.getSelection();
                MainFragment2.studyhallQuery = path.getQuery();
                MainFragment2.studyhallQueryValue = path.getQueryValue();
                // presetTitle is set again here whatever the selectionCount guard decided, so for
                // studyhall it always follows the entry. No saved-selection slot is restored for
                // this area.
                MainFragment2.presetTitle = path.getPresetTitle();
                MainFragment2.studyhallList = path.getList(MainFragment2.studyhallList);
                break;

            case 65536: // food
            case -2147483630:
            case -2147483629:
                MainFragment2.foodSelection = path.getSelection();
                MainFragment2.foodAltSelection = path.getAltSelection();
                MainFragment2.foodQuery = path.getQuery();
                MainFragment2.foodQueryValue = path.getQueryValue();
                MainFragment2.foodChecked = path.isChecked();
                if (MainFragment2.foodSelection == null) {
                    String altSelection = MainFragment2.foodAltSelection;
                }
                MainFragment2.foodList = path.getList(MainFragment2.foodList);
                MainFragment2.foodSavedSelection = path.getFoodSelection();
                break;

            case 4096: // tongue
            case -2147483628:
                // The generic tongue code has one selection slot and one list slot in the entry.
                // tongueCamMode at restore time decides whether they go to the camera fields or
                // the alternate fields, so restoring under the mode used at save time puts them
                // back where they came from. This case leaves the tongue saved-selection fields
                // untouched.
                if (MainFragment2.tongueCamMode) {
                    MainFragment2.tongueCamSelection = path.getSelection();
                } else {
                    MainFragment2.tongueAltSelection = path.getSelection();
                }
                MainFragment2.tongueQuery = path.getQuery();
                MainFragment2.tongueQueryValue = path.getQueryValue();
                MainFragment2.tongueChecked = path.isChecked();
                MainFragment2.tongueCategory = path.getCategory();
                if (MainFragment2.tongueCamMode) {
                    MainFragment2.tongueCamList = path.getList(MainFragment2.tongueCamList);
                } else {
                    MainFragment2.tongueAltList = path.getList(MainFragment2.tongueAltList);
                }
                break;

            case 8192: // tung
            case -2147483627:
                MainFragment2.tungSelection = path.getSelection();
                MainFragment2.tungQuery = path.getQuery();
                MainFragment2.tungQueryValue = path.getQueryValue();
                // Tung's single option is read from the second option slot it was saved into, and
                // its list goes to tungIds.
                MainFragment2.tungOption = path.isSecondOption();
                MainFragment2.tungMarked = path.isMarked();
                MainFragment2.tungMarkValue = path.getMarkValue();
                MainFragment2.tungIds = path.getList(MainFragment2.tungIds);
                MainFragment2.tungSavedSelection = path.getTungSelection();
                break;

            case 16384: // tx
            case -2147483626:
                MainFragment2.txSelection = path.getSelection();
                MainFragment2.txQuery = path.getQuery();
                MainFragment2.txQueryValue = path.getQueryValue();
                MainFragment2.txCategory = path.getCategory();
                MainFragment2.txList = path.getList(MainFragment2.txList);
                MainFragment2.txSavedSelection = path.getTxSelection();
                break;

            case 32768: // wrist
            case -2147483625:
                MainFragment2.wristSelection = path.getSelection();
                MainFragment2.wristQuery = path.getQuery();
                MainFragment2.wristQueryValue = path.getQueryValue();
                MainFragment2.wristMarked = path.isMarked();
                MainFragment2.wristMarkValue = path.getMarkValue();
                MainFragment2.wristList = path.getList(MainFragment2.wristList);
                MainFragment2.wristSavedSelection = path.getWristSelection();
                break;

            // The dedicated tongue cam and alternate tongue codes restore their own list and saved
            // slot directly, with no tongueCamMode check. The query, checked and category fields
            // are shared with the generic tongue case.
            case -2147483623: // tongue cam
                MainFragment2.tongueCamSelection = path.getSelection();
                MainFragment2.tongueQuery = path.getQuery();
                MainFragment2.tongueQueryValue = path.getQueryValue();
                MainFragment2.tongueChecked = path.isChecked();
                MainFragment2.tongueCategory = path.getCategory();
                MainFragment2.tongueCamList = path.getList(MainFragment2.tongueCamList);
                MainFragment2.tongueCamSavedSelection = path.getTongueCamSelection();
                break;

            case -2147483622: // alternate tongue
                MainFragment2.tongueAltSelection = path.getSelection();
                MainFragment2.tongueQuery = path.getQuery();
                MainFragment2.tongueQueryValue = path.getQueryValue();
                MainFragment2.tongueChecked = path.isChecked();
                MainFragment2.tongueCategory = path.getCategory();
                MainFragment2.tongueAltList = path.getList(MainFragment2.tongueAltList);
                MainFragment2.tongueAltSavedSelection = path.getTongueAltSelection();
                break;

            case 1048576: // searchArea: restore every area's saved selection
                // The values come from the entry's per-area saved slots but land in the live
                // selection fields, not the saved ones. Returning to the search area therefore
                // makes each area's saved selection its current one, while queries, lists and
                // counters are left as they are.
                MainFragment2.auricularSelection = path.getAuricularSelection();
                MainFragment2.diagnosisSelection = path.getDiagnosisSelection();
                MainFragment2.diagnosisSelection2 = path.getDiagnosisSelection2();
                MainFragment2.diagnosisSelection3 = path.getDiagnosisSelection3();
                MainFragment2.diagnosisSelection4 = path.getDiagnosisSelection4();
                MainFragment2.formulaSelection = path.getFormulaSelection();
                MainFragment2.herbSelection = path.getHerbSelection();
                MainFragment2.pointSelection = path.getPointSelection();
                MainFragment2.pulseSelection = path.getPulseSelection();
                MainFragment2.scalpSelection = path.getScalpSelection();
                MainFragment2.sixSelection = path.getSixSelection();
                MainFragment2.studyhallSelection = path.getStudyhallSelection();
                MainFragment2.foodSelection = path.getFoodSelection();
                MainFragment2.tongueCamSelection = path.getTongueCamSelection();
                MainFragment2.tongueAltSelection = path.getTongueAltSelection();
                MainFragment2.tungSelection = path.getTungSelection();
                MainFragment2.txSelection = path.getTxSelection();
                MainFragment2.wristSelection = path.getWristSelection();
                break;

            // Unknown codes restore only the shared block, selectionFlag and listOffset handled
            // above.
            default:
                break;
        }
    }

    // Snapshots the live state of one area onto the stack. While MainFragment2.isSearching is set
    // it returns before touching anything, so stackCount, the counters and the list stay
    // unchanged.
    public static void pushSelectionArguments(int currentArea) {
        if (MainFragment2.isSearching) {
            return;
        }

        // Writes the depth before the push and the area code to standard output on every push,
        // whatever AppUtils.loggingEnabled says.
        System.out.println("area-------------->"+MainFragment2.stackCount+":"+currentArea);
        // The list is created on the first push. Pop and the top methods treat a null list as an
        // empty stack.
        if (MainFragment2.selectionPaths == null) {
            MainFragment2.selectionPaths = new ArrayList<>();
        }
        // Raised before the entry is added, so the log below already shows the new depth. After
        // the add at the end, stackCount again equals the list size.
        MainFragment2.stackCount++;

        if (AppUtils.loggingEnabled)
            Log.d("jbjbjb",
                    String.format(Locale.getDefault(),
                            "\nAH-pushSelectionArguments <%s> spCounter = %d\nScreen Title <%s> stsCount = %d",
                            getAreaName(currentArea),
                            MainFragment2.stackCount, MainFragment2.peekPath(),
                            MainFragment2.navigationStack.size()));

        // A fresh entry is filled by the same method that updateTopSelectionArguments uses, so a
        // pushed entry and an updated top entry hold the same fields for a given area.
        SelectionPath path = new SelectionPath();
        updateSelectionArguments(currentArea, path);

        // Scalp codes raise sixCount, as popSelectionArguments expects. Unknown codes, including
        // the search codes, still push an entry but move no counter.
        switch (currentArea) {
            case 1: // auricular
            case -2147483642:
            case -2147483641:
                MainFragment2.auricularCount++;
                break;
            case 4: // diagnosis
            case -2147483640:
                MainFragment2.diagnosisCount++;
                break;
            case 8: // formulas
            case -2147483639:
            case -2147483638:
                MainFragment2.formulaCount++;
                break;
            case 32: // herbs
            case -2147483637:
            case -2147483636:
                MainFragment2.herbCount++;
                break;
            case 128: // points
            case -2147483635:
                MainFragment2.pointCount++;
                break;
            case 256: // pulse
            case -2147483634:
                MainFragment2.pulseCount++;
                break;
            case 1024: // six
            case 524288: // scalp
            case -2147483633:
            case -2147483632:
                MainFragment2.sixCount++;
                break;
            case 2048: // studyhall
            case -2147483631:
                MainFragment2.studyhallCount++;
                break;
            case 65536: // food
            case -2147483630:
            case -2147483629:
                MainFragment2.foodCount++;
                break;
            case 4096: // tongue
            case -2147483628:
                MainFragment2.tongueCount++;
                break;
            case 8192: // tung
            case -2147483627:
                MainFragment2.tungCount++;
                break;
            case 16384: // tx
            case -2147483626:
                MainFragment2.txCount++;
                break;
            case 32768: // wrist
            case -2147483625:
                MainFragment2.wristCount++;
                break;
            case -2147483623: // tongue cam
                MainFragment2.tongueCamCount++;
                break;
            case -2147483622: // alternate tongue
                MainFragment2.tongueAltCount++;
                break;
            default:
                break;
        }

        // Appending at the end keeps the newest entry at index stackCount - 1 for the top methods.
        MainFragment2.selectionPaths.add(path);
    }

    // Writes the live fields of one area, and then the shared block, into the given entry,
    // overwriting those slots. It changes no live state and no counters. Push calls it with a new
    // entry and updateTopSelectionArguments with the top entry; slots that belong to other areas
    // keep whatever the entry already held.
    public static void updateSelectionArguments(int currentArea, SelectionPath path) {
        if (AppUtils.loggingEnabled)
            Log.d("jbjbjb",
                    String.format(Locale.getDefault(),
                            "\nAH-updateSelectionArguments <%s> spCounter = %d\nScreen Title <%s> stsCount = %d",
                            getAreaName(currentArea),
                            MainFragment2.stackCount, MainFragment2.peekPath(),
                            MainFragment2.navigationStack.size()));

        switch (currentArea) {
            case 1: // auricular
            case -2147483642:
            case -2147483641:
                // The activity id is the area's positive code even when a list-screen code
                // arrives: -2147483641 (auricular list) and -2147483642 (auricular cat list) both
                // store 1. Only the tongue cam and alternate tongue cases store their negative
                // code, because those areas have no positive code in these switches.
                path.setActivityId(1);
                path.setSelection(MainFragment2.auricularSelection);
                path.setAltSelection(MainFragment2.auricularAltSelection);
                path.setQuery(MainFragment2.auricularQuery);
                path.setQueryValue(MainFragment2.auricularQueryValue);
                path.setChecked(MainFragment2.auricularChecked);
                path.setMarked(MainFragment2.auricularMarked);
                path.setMarkValue(MainFragment2.auricularMarkValue);
                path.setList(MainFragment2.auricularList);
                path.setAuricularSelection(MainFragment2.auricularSavedSelection);
                break;

            case 4: // diagnosis
            case -2147483640:
                path.setActivityId(4);
                path.setIndex(MainFragment2.diagnosisIndex);
                path.setSelection(MainFragment2.diagnosisSelection);
                path.setSelection2(MainFragment2.diagnosisSelection2);
                path.setSelection3(MainFragment2.diagnosisSelection3);
                path.setSelection4(MainFragment2.diagnosisSelection4);
                path.setQuery(MainFragment2.diagnosisQuery);
                path.setQueryValue(MainFragment2.diagnosisQueryValue);
                path.setCategory(MainFragment2.diagnosisCategory);
                path.setList(MainFragment2.diagnosisList);
                path.setDiagnosisSelection(MainFragment2.diagnosisSavedSelection);
                path.setDiagnosisSelection2(MainFragment2.diagnosisSavedSelection2);
                path.setDiagnosisSelection3(MainFragment2.diagnosisSavedSelection3);
                path.setDiagnosisSelection4(MainFragment2.diagnosisSavedSelection4);
                break;

            case 8: // formulas
            case -2147483639:
            case -2147483638:
                path.setActivityId(8);
                path.setSelection(MainFragment2.formulaSelection);
                path.setAltSelection(MainFragment2.formulaAltSelection);
                path.setQuery(MainFragment2.formulaQuery);
                path.setQueryValue(MainFragment2.formulaQueryValue);
                path.setChecked(MainFragment2.formulaChecked);
                path.setMarked(MainFragment2.formulaMarked);
                path.setMarkValue(MainFragment2.formulaMarkValue);
                path.setList(MainFragment2.formulaList);
                path.setFormulaSelection(MainFragment2.formulaSavedSelection);
                break;

            case 32: // herbs
            case -2147483637:
            case -2147483636:
                path.setActivityId(32);
                path.setSelection(MainFragment2.herbSelection);
                path.setAltSelection(MainFragment2.herbAltSelection);
                path.setQuery(MainFragment2.herbQuery);
                path.setQueryValue(MainFragment2.herbQueryValue);
                path.setChecked(MainFragment2.herbChecked);
                path.setMarked(MainFragment2.herbMarked);
                path.setMarkValue(MainFragment2.herbMarkValue);
                path.setGroupFlag(MainFragment2.herbGroupFlag);
                path.setGroupValue(MainFragment2.herbGroupValue);
                path.setList(MainFragment2.herbList);
                path.setHerbSelection(MainFragment2.herbSavedSelection);
                break;

            case 128: // points
            case -2147483635:
                path.setActivityId(128);
                path.setSelection(MainFragment2.pointSelection);
                path.setQuery(MainFragment2.pointQuery);
                if (AppUtils.detailLogging)
                    Log.d("MyDebug", String.format(Locale.getDefault(),
                            "ahset - %s", MainFragment2.pointQuery));
                path.setQueryValue(MainFragment2.pointQueryValue);
                path.setChecked(MainFragment2.pointChecked);
                path.setFirstOption(MainFragment2.pointFirstOption);
                path.setSecondOption(MainFragment2.pointSecondOption);
                path.setCategory(MainFragment2.pointCategory);
                path.setExtra(MainFragment2.pointExtra);
                path.setExtraFlag(MainFragment2.pointExtraFlag);
                path.setMarked(MainFragment2.pointMarked);
                path.setMarkValue(MainFragment2.pointMarkValue);
                path.setList(MainFragment2.pointList);
                path.setPointSelection(MainFragment2.pointSavedSelection);
                break;

            case 256: // pulse
            case -2147483634:
                path.setActivityId(256);
                path.setSelection(MainFragment2.pulseSelection);
                path.setQuery(MainFragment2.pulseQuery);
                path.setQueryValue(MainFragment2.pulseQueryValue);
                path.setChecked(MainFragment2.pulseChecked);
                path.setCategory(MainFragment2.pulseCategory);
                path.setMarked(MainFragment2.pulseMarked);
                path.setMarkValue(MainFragment2.pulseMarkValue);
                path.setList(MainFragment2.pulseList);
                path.setPulseSelection(MainFragment2.pulseSavedSelection);
                break;

            case 524288: // scalp
            case -2147483633:
                path.setActivityId(524288);
                path.setSelection(MainFragment2.scalpSelection);
                path.setQuery(MainFragment2.scalpQuery);
                path.setQueryValue(MainFragment2.scalpQueryValue);
                path.setCategory(MainFragment2.scalpCategory);
                path.setList(MainFragment2.scalpList);
                path.setScalpSelection(MainFragment2.scalpSavedSelection);
                break;

            case 1024: // six
            case -2147483632:
                path.setActivityId(1024);
                path.setSelection(MainFragment2.sixSelection);
                path.setQuery(MainFragment2.sixQuery);
                path.setQueryValue(MainFragment2.sixQueryValue);
                path.setCategory(MainFragment2.sixCategory);
                path.setList(MainFragment2.sixList);
                path.setSixSelection(MainFragment2.sixSavedSelection);
                break;

            case 2048: // studyhall
            case -2147483631:
                path.setActivityId(2048);
                path.setSelection(MainFragment2.studyhallSelection);
                path.setQuery(MainFragment2.studyhallQuery);
                path.setQueryValue(MainFragment2.studyhallQueryValue);
                path.setList(MainFragment2.studyhallList);
                // Studyhall has no separate saved-selection field here, so its live selection
                // fills the entry's studyhall slot, as in the searchArea case below.
                path.setStudyhallSelection(MainFragment2.studyhallSelection);
                break;

            case 65536: // food
            case -2147483630:
            case -2147483629:
                path.setActivityId(65536);
                path.setSelection(MainFragment2.foodSelection);
                path.setAltSelection(MainFragment2.foodAltSelection);
                path.setQuery(MainFragment2.foodQuery);
                path.setQueryValue(MainFragment2.foodQueryValue);
                path.setChecked(MainFragment2.foodChecked);
                path.setList(MainFragment2.foodList);
                path.setFoodSelection(MainFragment2.foodSavedSelection);
                break;

            case 4096: // tongue
            case -2147483628:
                path.setActivityId(4096);
                // What is stored depends on tongueCamMode at save time, while the activity id
                // stays 4096 either way, so the entry itself does not record which mode was used.
                if (MainFragment2.tongueCamMode) {
                    path.setSelection(MainFragment2.tongueCamSelection);
                } else {
                    path.setSelection(MainFragment2.tongueAltSelection);
                }
                path.setQuery(MainFragment2.tongueQuery);
                path.setQueryValue(MainFragment2.tongueQueryValue);
                path.setChecked(MainFragment2.tongueChecked);
                path.setCategory(MainFragment2.tongueCategory);
                path.setList(MainFragment2.tongueCamMode
                        ? MainFragment2.tongueCamList
                        : MainFragment2.tongueAltList);
                break;

            case 8192: // tung
            case -2147483627:
                path.setActivityId(8192);
                path.setSelection(MainFragment2.tungSelection);
                path.setQuery(MainFragment2.tungQuery);
                path.setQueryValue(MainFragment2.tungQueryValue);
                path.setSecondOption(MainFragment2.tungOption);
                path.setMarked(MainFragment2.tungMarked);
                path.setMarkValue(MainFragment2.tungMarkValue);
                path.setList(MainFragment2.tungIds);
                path.setTungSelection(MainFragment2.tungSavedSelection);
                break;

            case 16384: // tx
            case -2147483626:
                path.setActivityId(16384);
                path.setSelection(MainFragment2.txSelection);
                path.setQuery(MainFragment2.txQuery);
                path.setQueryValue(MainFragment2.txQueryValue);
                path.setCategory(MainFragment2.txCategory);
                path.setList(MainFragment2.txList);
                path.setTxSelection(MainFragment2.txSavedSelection);
                break;

            case 32768: // wrist
            case -2147483625:
                path.setActivityId(32768);
                path.setSelection(MainFragment2.wristSelection);
                path.setQuery(MainFragment2.wristQuery);
                path.setQueryValue(MainFragment2.wristQueryValue);
                path.setMarked(MainFragment2.wristMarked);
                path.setMarkValue(MainFragment2.wristMarkValue);
                path.setList(MainFragment2.wristList);
                path.setWristSelection(MainFragment2.wristSavedSelection);
                break;

            case -2147483623: // tongue cam
                path.setActivityId(-2147483623);
                path.setSelection(MainFragment2.tongueCamSelection);
                path.setQuery(MainFragment2.tongueQuery);
                path.setQueryValue(MainFragment2.tongueQueryValue);
                path.setChecked(MainFragment2.tongueChecked);
                path.setCategory(MainFragment2.tongueCategory);
                path.setList(MainFragment2.tongueCamList);
                path.setTongueCamSelection(MainFragment2.tongueCamSavedSelection);
                break;

            case -2147483622: // alternate tongue
                path.setActivityId(-2147483622);
                path.setSelection(MainFragment2.tongueAltSelection);
                path.setQuery(MainFragment2.tongueQuery);
                path.setQueryValue(MainFragment2.tongueQueryValue);
                path.setChecked(MainFragment2.tongueChecked);
                path.setCategory(MainFragment2.tongueCategory);
                path.setList(MainFragment2.tongueAltList);
                path.setTongueAltSelection(MainFragment2.tongueAltSavedSelection);
                break;

            case 1048576: // searchArea: save every area's selection
                // Reads each area's saved-selection field (the live one for studyhall) into the
                // matching slots, which the searchArea restore later copies into the live
                // selection fields. No activity id is set for this code.
                path.setAuricularSelection(MainFragment2.auricularSavedSelection);
                path.setDiagnosisSelection(MainFragment2.diagnosisSavedSelection);
                path.setDiagnosisSelection2(MainFragment2.diagnosisSavedSelection2);
                path.setDiagnosisSelection3(MainFragment2.diagnosisSavedSelection3);
                path.setDiagnosisSelection4(MainFragment2.diagnosisSavedSelection4);
                path.setFormulaSelection(MainFragment2.formulaSavedSelection);
                path.setHerbSelection(MainFragment2.herbSavedSelection);
                path.setPointSelection(MainFragment2.pointSavedSelection);
                path.setPulseSelection(MainFragment2.pulseSavedSelection);
                path.setScalpSelection(MainFragment2.scalpSavedSelection);
                path.setSixSelection(MainFragment2.sixSavedSelection);
                path.setStudyhallSelection(MainFragment2.studyhallSelection);
                path.setFoodSelection(MainFragment2.foodSavedSelection);
                path.setTongueCamSelection(MainFragment2.tongueCamSavedSelection);
                path.setTongueAltSelection(MainFragment2.tongueAltSavedSelection);
                path.setTungSelection(MainFragment2.tungSavedSelection);
                path.setTxSelection(MainFragment2.txSavedSelection);
                path.setWristSelection(MainFragment2.wristSavedSelection);
                break;

            // Unknown codes write only the shared block below, so the entry keeps whatever
            // per-area values it already had.
            default:
                break;
        }

        // The shared block is written for every code, including unknown ones, so
        // processSelectionArguments can restore it whatever the area.
        path.setPresetTitle(MainFragment2.presetTitle);
        path.setLastSearchText(MainFragment2.lastSearchText);
        path.setSelectionCount(MainFragment2.selectionCount);
        path.setFilterPoints(MainFragment2.filterPoints);
        path.setDedupeJoin(MainFragment2.dedupeJoin);
        path.setFilterTung(MainFragment2.filterTung);
        path.setCurrentHerbName(MainFragment2.currentHerbName);
        path.setKeywords(MainFragment2.keywords);
        path.setMatchedIds(MainFragment2.matchedIds);
        path.setMatchedNames(MainFragment2.matchedNames);
        path.setSelectionFlag(MainFragment2.selectionFlag);
        // Skipped for the search area, matching the restore side, which also skips it. An entry
        // pushed for 1048576 therefore carries whatever listOffset a new SelectionPath starts
        // with.
        if (currentArea != 1048576) {
            path.setListOffset(MainFragment2.listOffset);
        }
    }

    // Empties the whole stack for every area but resets the counter and live fields of the given
    // area only, so other areas keep their counters and selections. Lists are not reset, and of
    // the saved-selection fields only the tongue cam and alternate tongue cases clear one.
    public static void clearSelectionArguments(int currentArea) {

        // Creating the list when it is absent lets later pushes append without a null check, and
        // the clear() that follows leaves it empty.
        if (MainFragment2.selectionPaths == null) {
            MainFragment2.selectionPaths = new ArrayList<>();
        }
        MainFragment2.selectionPaths.clear();
        // Resetting stackCount together with the list keeps the two equal. It happens before
        // logging, so spCounter reads 0.
        MainFragment2.stackCount = 0;

        if (AppUtils.loggingEnabled)
            Log.d("jbjbjb",
                    String.format(Locale.getDefault(),
                            "\nAH-clearSelectionArguments <%s> spCounter = %d\nScreen Title <%s> stsCount = %d",
                            getAreaName(currentArea),
                            MainFragment2.stackCount, MainFragment2.peekPath(),
                            MainFragment2.navigationStack.size()));

        switch (currentArea) {
            case 1: // auricular
            case -2147483642:
            case -2147483641:
                MainFragment2.auricularCount = 0;
                MainFragment2.auricularSelection = null;
                MainFragment2.auricularAltSelection = null;
                MainFragment2.auricularQuery = null;
                MainFragment2.auricularQueryValue = null;
                MainFragment2.auricularChecked = defaultFalse;
                MainFragment2.auricularMarked = defaultFalse;
                MainFragment2.auricularMarkValue = null;
                break;

            case 4: // diagnosis
            case -2147483640:
                MainFragment2.diagnosisCount = 0;
                MainFragment2.diagnosisSelection = null;
                MainFragment2.diagnosisSelection2 = null;
                MainFragment2.diagnosisSelection3 = null;
                MainFragment2.diagnosisSelection4 = null;
                MainFragment2.diagnosisQuery = null;
                MainFragment2.diagnosisQueryValue = null;
                // Index-like fields go back to AppUtils.defaultIndex rather than to null or zero.
                MainFragment2.diagnosisIndex = AppUtils.defaultIndex;
                MainFragment2.diagnosisCategory = null;
                break;

            case 8: // formulas
            case -2147483639:
            case -2147483638:
                MainFragment2.formulaCount = 0;
                MainFragment2.formulaSelection = null;
                MainFragment2.formulaAltSelection = null;
                MainFragment2.formulaQuery = null;
                MainFragment2.formulaQueryValue = null;
                MainFragment2.formulaChecked = defaultFalse;
                MainFragment2.formulaMarked = defaultFalse;
                MainFragment2.formulaMarkValue = null;
                break;

            case 32: // herbs
            case -2147483637:
            case -2147483636:
                MainFragment2.herbCount = 0;
                MainFragment2.herbSelection = null;
                MainFragment2.herbAltSelection = null;
                MainFragment2.herbQuery = null;
                MainFragment2.herbQueryValue = null;
                MainFragment2.herbChecked = defaultFalse;
                MainFragment2.herbMarked = defaultFalse;
                MainFragment2.herbMarkValue = null;
                MainFragment2.herbGroupFlag = defaultFalse;
                MainFragment2.herbGroupValue = null;
                break;

            case 128: // points
            case -2147483635:
                MainFragment2.pointCount = 0;
                MainFragment2.pointSelection = null;
                MainFragment2.pointQuery = null;
                MainFragment2.pointQueryValue = null;
                MainFragment2.pointChecked = defaultFalse;
                MainFragment2.pointCategory = null;
                MainFragment2.pointFirstOption = defaultFalse;
                MainFragment2.pointSecondOption = defaultFalse;
                MainFragment2.pointExtraFlag = defaultFalse;
                MainFragment2.pointExtra = null;
                MainFragment2.pointMarked = defaultFalse;
                MainFragment2.pointMarkValue = null;
                break;

            case 256: // pulse
            case -2147483634:
                MainFragment2.pulseCount = 0;
                MainFragment2.pulseSelection = null;
                MainFragment2.pulseQuery = null;
                MainFragment2.pulseQueryValue = null;
                MainFragment2.pulseChecked = defaultFalse;
                MainFragment2.pulseCategory = null;
                MainFragment2.pulseMarked = defaultFalse;
                MainFragment2.pulseMarkValue = null;
                break;

            case 524288: // scalp
            case -2147483633:
                MainFragment2.scalpCount = 0;
                MainFragment2.scalpSelection = null;
                MainFragment2.scalpQuery = null;
                MainFragment2.scalpQueryValue = null;
                MainFragment2.scalpCategory = null;
                break;

            case 1024: // six
            case -2147483632:
                MainFragment2.sixCount = 0;
                MainFragment2.sixSelection = null;
                MainFragment2.sixQuery = null;
                MainFragment2.sixQueryValue = null;
                MainFragment2.sixCategory = null;
                break;

            case 2048: // studyhall
            case -2147483631:
                MainFragment2.studyhallCount = 0;
                MainFragment2.studyhallSelection = null;
                MainFragment2.studyhallQuery = null;
                MainFragment2.studyhallQueryValue = null;
                break;

            case 65536: // food
            case -2147483630:
            case -2147483629:
                MainFragment2.foodCount = 0;
                MainFragment2.foodSelection = null;
                MainFragment2.foodAltSelection = null;
                MainFragment2.foodQuery = null;
                MainFragment2.foodQueryValue = null;
                MainFragment2.foodChecked = defaultFalse;
                break;

            case 4096: // tongue
            case -2147483628:
                MainFragment2.tongueCount = 0;
                // The generic tongue code clears both the camera and the alternate selections, the
                // two places its restore case may write to.
                MainFragment2.tongueCamSelection = null;
                MainFragment2.tongueAltSelection = null;
                MainFragment2.tongueQuery = null;
                MainFragment2.tongueQueryValue = null;
                MainFragment2.tongueChecked = defaultFalse;
                MainFragment2.tongueCategory = null;
                break;

            case 8192: // tung
            case -2147483627:
                MainFragment2.tungCount = 0;
                MainFragment2.tungSelection = null;
                MainFragment2.tungQuery = null;
                MainFragment2.tungQueryValue = null;
                MainFragment2.tungOption = defaultFalse;
                MainFragment2.tungMarked = defaultFalse;
                MainFragment2.tungMarkValue = null;
                break;

            case 16384: // tx
            case -2147483626:
                MainFragment2.txCount = 0;
                MainFragment2.txSelection = null;
                MainFragment2.txQuery = null;
                MainFragment2.txQueryValue = null;
                MainFragment2.txCategory = null;
                break;

            case 32768: // wrist
            case -2147483625:
                MainFragment2.wristCount = 0;
                MainFragment2.wristSelection = null;
                MainFragment2.wristQuery = null;
                MainFragment2.wristQueryValue = null;
                MainFragment2.wristMarked = defaultFalse;
                MainFragment2.wristMarkValue = null;
                break;

            case -2147483623: // tongue cam
                MainFragment2.tongueCamCount = 0;
                MainFragment2.tongueCamSelection = null;
                MainFragment2.tongueQuery = null;
                MainFragment2.tongueQueryValue = null;
                MainFragment2.tongueChecked = defaultFalse;
                MainFragment2.tongueCategory = null;
                MainFragment2.tongueCamSavedSelection = null;
                break;

            case -2147483622: // alternate tongue
                MainFragment2.tongueAltCount = 0;
                MainFragment2.tongueAltSelection = null;
                MainFragment2.tongueQuery = null;
                MainFragment2.tongueQueryValue = null;
                MainFragment2.tongueChecked = defaultFalse;
                MainFragment2.tongueCategory = null;
                MainFragment2.tongueAltSavedSelection = null;
                break;

            case 1048576: // searchArea
            // All four search-type codes clear the live selection of every area but leave
            // counters, queries and saved-selection fields as they are.
            case 2097152: // symptomsSearch
            case 4194304: // searchSpecFld
            case 536870912: // previousSearch
                MainFragment2.auricularSelection = null;
                MainFragment2.diagnosisSelection = null;
                MainFragment2.diagnosisSelection2 = null;
                MainFragment2.diagnosisSelection3 = null;
                MainFragment2.diagnosisSelection4 = null;
                MainFragment2.formulaSelection = null;
                MainFragment2.herbSelection = null;
                MainFragment2.pointSelection = null;
                MainFragment2.pulseSelection = null;
                MainFragment2.scalpSelection = null;
                MainFragment2.sixSelection = null;
                MainFragment2.studyhallSelection = null;
                MainFragment2.foodSelection = null;
                MainFragment2.tongueCamSelection = null;
                MainFragment2.tongueAltSelection = null;
                MainFragment2.tungSelection = null;
                MainFragment2.txSelection = null;
                MainFragment2.wristSelection = null;
                break;

            // Codes with no case still have the stack emptied above and the shared block reset
            // below.
            default:
                break;
        }

        MainFragment2.lastSearchText = null;
        MainFragment2.presetTitle = null;
        // A count of 0 opens the guarded shared restore in processSelectionArguments again.
        MainFragment2.selectionCount = 0;
        MainFragment2.filterPoints = false;
        MainFragment2.dedupeJoin = false;
        MainFragment2.filterTung = false;
        // extraFilterFlag is reset here but is not part of the snapshot written by
        // updateSelectionArguments.
        MainFragment2.extraFilterFlag = false;
        // Reset to an empty string rather than null, unlike lastSearchText and presetTitle above.
        MainFragment2.currentHerbName = "";
        // These three collections must already exist, since clear() on a null field throws
        // NullPointerException. They are emptied in place, so any other holder of the same
        // collection object also sees them empty.
        MainFragment2.matchedIds.clear();
        MainFragment2.keywords.clear();
        MainFragment2.matchedNames.clear();
        MainFragment2.selectionFlag = defaultFalse;
        // listOffset returns to AppUtils.defaultIndex, the same default used for diagnosisIndex.
        MainFragment2.listOffset = AppUtils.defaultIndex;
    }

    // Maps an area code to a label that this class uses only in its log lines. A code with no
    // case, such as 2, returns an empty string, and no input throws. Negative codes rise in steps
    // of one from Integer.MIN_VALUE to -2147483622, and every positive code is a single power of
    // two, from 1 up to 1073741824.
    public static String getAreaName(int area) {
        String result;
        switch (area) {
            // -2147483648 is Integer.MIN_VALUE, and each following negative code adds one, so
            // -2147483642 is MIN_VALUE + 6. Codes up to -2147483643 have no case in the stack
            // methods and fall to their defaults there.
            case -2147483648:
                result = "favoritesToUse";
                break;
            case -2147483647:
                result = "quizSelect";
                break;
            case -2147483646:
                result = "quizSpecific";
                break;
            case -2147483645:
                result = "quizRun";
                break;
            case -2147483644:
                result = "quizHistList";
                break;
            case -2147483643:
                result = "quizHist";
                break;
            // From here down to -2147483625 are the list-screen codes that the other switches
            // group with their area's positive code.
            case -2147483642:
                result = "auricular cat list";
                break;
            case -2147483641:
                result = "auricular list";
                break;
            case -2147483640:
                result = "diagnosis list";
                break;
            case -2147483639:
                result = "formula cat list";
                break;
            case -2147483638:
                result = "formula list";
                break;
            case -2147483637:
                result = "herb cat list";
                break;
            case -2147483636:
                result = "herb list";
                break;
            case -2147483635:
                result = "point list";
                break;
            case -2147483634:
                result = "pulse list";
                break;
            case -2147483633:
                result = "scalp list";
                break;
            case -2147483632:
                result = "six list";
                break;
            case -2147483631:
                result = "studyhall list";
                break;
            case -2147483630:
                result = "food cat list";
                break;
            case -2147483629:
                result = "food list";
                break;
            case -2147483628:
                result = "tongue list";
                break;
            case -2147483627:
                result = "tung list";
                break;
            case -2147483626:
                result = "tx list";
                break;
            case -2147483625:
                result = "wrist list";
                break;
            // -2147483624 appears only here, so the stack methods treat it as an unknown code.
            case -2147483624:
                result = "tcmaid";
                break;
            // This and the next code are the only negative codes that have their own counters and
            // cases instead of being grouped under a positive code.
            case -2147483623:
                result = "tongue cam";
                break;
            case -2147483622:
                result = "tongue macciocia";
                break;
            case 1:
                result = "auricular";
                break;
            case 4:
                result = "diagnosis";
                break;
            case 8:
                result = "formulas";
                break;
            case 32:
                result = "herbs";
                break;
            case 128:
                result = "points";
                break;
            case 256:
                result = "pulse";
                break;
            case 1024:
                result = "six";
                break;
            case 2048:
                result = "studyhall";
                break;
            case 4096:
                result = "tongue";
                break;
            case 8192:
                result = "tung";
                break;
            case 16384:
                result = "tx";
                break;
            case 32768:
                result = "wrist";
                break;
            case 65536:
                result = "food";
                break;
            case 524288:
                result = "scalp";
                break;
            // Of the codes from here on, only the search codes reach cases in the stack methods:
            // 1048576 in save, restore and clear, and 2097152, 4194304 and 536870912 only in
            // clearSelectionArguments.
            case 1048576:
                result = "searchArea";
                break;
            case 2097152:
                result = "symptomsSearch";
                break;
            case 4194304:
                result = "searchSpecFld";
                break;
            // The favorites, compare, quiz, settings and html codes have no case in the stack
            // methods, so a push for them records only the shared block.
            case 8388608:
                result = "favoriteListIntro";
                break;
            case 16777216:
                result = "favoriteList";
                break;
            case 33554432:
                result = "compare";
                break;
            case 67108864:
                result = "quizYourselfIntro";
                break;
            case 134217728:
                result = "quizYourself";
                break;
            case 268435456:
                result = "settings";
                break;
            case 536870912:
                result = "previousSearch";
                break;
            case 1073741824:
                result = "html";
                break;
            // An empty string rather than null makes the %s in the log lines print nothing for
            // unknown codes instead of the word null.
            default:
                result = "";
                break;
        }
        return result;
    }

}
