/*
 * Shows the app's start screen as a scrolling column of section headings and buttons built in
 * code. Each button is wired to a listener that receives this fragment and calls one of its open
 * or toggle methods. The static fields hold the state the other screens read and write, and the
 * subclasses see those same fields. onCreate does the start-up work once per process (database
 * copy, open and schema update, stored purchase flags, billing, storage permission); then, on
 * every creation, it checks the image files and the licence, reloads settings and may run a search
 * handed over in its arguments. The static search builds one SearchArea per discipline, runs a
 * SELECT DISTINCT over the main and userDB tables of each, collects the hit ids in shared static
 * lists, and keeps a list query for each area that has hits.
 */
package com.drasalin.tcmaid;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.vending.billing.util.IabHelper;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.AuricularQueries;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.FormulaQueries;
import com.drasalin.tcmaid.database.MateriaMedicaQueries;
import com.drasalin.tcmaid.database.NutritionQueries;
import com.drasalin.tcmaid.database.PointQueries;
import com.drasalin.tcmaid.database.PulseDiagRepository;
import com.drasalin.tcmaid.database.ScalpQueries;
import com.drasalin.tcmaid.database.SearchHistory;
import com.drasalin.tcmaid.database.SixChannelsQueries;
import com.drasalin.tcmaid.database.TongueQueries;
import com.drasalin.tcmaid.database.TungData;
import com.drasalin.tcmaid.database.TxProtocolQueries;
import com.drasalin.tcmaid.database.WristAnkleQueries;
import com.drasalin.tcmaid.database.ZangfuPathologyQueries;
import com.drasalin.tcmaid.favorites.FavoritesFragment;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.NamedCount;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.SettingsFragment;
import com.drasalin.tcmaid.network.PhoneHome;
import com.drasalin.tcmaid.quiz.QuizIntroFragment;
import com.drasalin.tcmaid.search.BrowseFragment;
import com.drasalin.tcmaid.search.CategoryListFragment;
import com.drasalin.tcmaid.search.MateriaMedicaFragment;
import com.drasalin.tcmaid.search4.PreviousSearchFragment;
import com.drasalin.tcmaid.search4.SearchSpecificFragment;
import com.drasalin.tcmaid.search4.SymptomSearchFragment;
import com.drasalin.tcmaid.utils.DownloadExpanderActivity;
import com.drasalin.tcmaid.utils.ExpansionFileUtils;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.ServerManagedPolicy;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * The home screen "TCM Disciplines": a button for each discipline, opened through the root-package
 * click listeners. It also holds the state the other screens share (the static fields below) and does
 * the start-up work: database bootstrap, licence and entitlement checks.
 */
public class MainFragment2 extends Fragment {

    public static int REQUEST_CODE;
    public static String TAG = "TcmAid";
    public static int activeCategoryId;
    public static int activeIndex;
    public static int activeListType;
    public static int activeSection;
    public static String acupunctureCode;
    public static int acupunctureCount;
    public static int acupunctureIndex;
    public static String[] acupunctureList;
    public static String acupunctureName;
    public static String acupunctureNotes;
    public static String acupunctureTitle;
    public static boolean addMenuDisabled;
    public static boolean addMenuHidden;
    public static boolean advancedSearch;
    public android.app.AlertDialog alertDialog;
    // Off: the screens keep the shared handle DatabaseManager gives out and close it more often than they
    // open it, so a count of zero leaves it open.
    public static boolean allowDatabaseClose = false;
    public static boolean alternateCompare;
    public static boolean alwaysShowAnswers;
    /**
     * Match mode read by termCondition and areaCondition, with the values the search engine
     * comment below names; termCondition builds any value other than 0 or 1 like 2. onCreate takes
     * it from the "scope" argument, and syncSearchOptions copies it to searchMode and
     * selectionCategory.
     */
    public static int andMode;
    /**
     * Replaced by a fresh AppSettings on every initDatabaseManager call, so it holds what the
     * database held at that moment.
     */
    public com.drasalin.tcmaid.database.AppSettings appSettings;
    public static int area;
    public static int areaFilterId;
    public static String areaName;
    public static String auricularAltSelection;
    public static ArrayList<String> auricularCategories = new ArrayList<>();
    public static boolean auricularChecked;
    public static int auricularCount;
    public static String auricularFilter;
    public static ArrayList<Integer> auricularIds = new ArrayList<>();
    public static int auricularIndex;
    public static ArrayList<String> auricularList = new ArrayList<>();
    public static android.os.Parcelable auricularListState;
    public static String auricularMarkValue;
    public static boolean auricularMarked;
    public static String auricularQuery;
    public static String auricularQueryValue;
    public static ArrayList<Integer> auricularQuizAuxFields = new ArrayList<>();
    public static ArrayList<String> auricularQuizFavoriteWheres = new ArrayList<>();
    public static ArrayList<Integer> auricularQuizFields = new ArrayList<>();
    public static ArrayList<String> auricularQuizQuestions = new ArrayList<>();
    public static ArrayList<String> auricularQuizRandomWheres = new ArrayList<>();
    public static ArrayList<String> auricularQuizSelects = new ArrayList<>();
    public static ArrayList<String> auricularQuizTitles = new ArrayList<>();
    public static ArrayList<String> auricularQuizWheres = new ArrayList<>();
    public static String auricularSavedSelection;
    public static String auricularSelection;
    public static String[] auricularSelectionArgs;
    public static String auxSearchFields;
    public static String bigDisplayHtml;
    public static String bigDisplayTitle;
    public static int bigDisplayType;
    /**
     * Created in setupBilling, which also starts its setup.
     */
    public com.android.vending.billing.util.IabHelper billingHelper;
    public static boolean browseMode;
    public static boolean builtInCategory;
    public static String byoCategory;
    public static String cachedAppPath;
    public static String cachedDiseaseDetail;
    public static String cachedDiseaseName;
    public static int cachedEntryIndex;
    public static ArrayList<Integer> cachedIds = new ArrayList<>();
    public static String cachedLicenseKey;
    /**
     * Besides the detail-screen cache, keepListQueries stores the Scalp Acupuncture list query
     * here, so clearCachedValues also drops that query.
     */
    public static String cachedOutput;
    public static String cachedUserPath;
    public static ArrayList<Integer> camIds = new ArrayList<>();
    public static boolean camMode;
    public static int camPosition;
    public static ArrayList<Integer> camTongueIds = new ArrayList<>();
    public static int caseIndex;
    public static String[] caseNotes;
    public static String caseTitle;
    public static ArrayList<String> categories = new ArrayList<>();
    public static boolean categoriesChanged;
    public static String categoriesQuery;
    public static boolean categoryEditing;
    public static String categoryFilter;
    public static int categoryId;
    /**
     * Hit list of the Four Levels search area (category 1, pathtype 1), filled by search and
     * emptied by resetSelections.
     */
    public static ArrayList<Integer> categoryIds = new ArrayList<>();
    public static ArrayList<String> categoryList = new ArrayList<>();
    public static boolean categoryLocked;
    public static String categoryName;
    public static ArrayList<String> categoryNames = new ArrayList<>();
    public static String categoryPointsQuery;
    public static boolean categorySelected;
    public static String categorySql;
    public static String categoryTitle;
    public static android.widget.CheckBox checkBox;
    public static boolean checkboxChecked;
    public static String chosenPulse;
    public static ArrayList<String> clickArray = new ArrayList<>();
    public static ArrayList<Integer> compareIds = new ArrayList<>();
    public static boolean compareMode;
    public static String compareTitle;
    public static String currentCategory;
    public static int currentCategoryId;
    public static int currentFormulaId;
    /**
     * The screen that openScreen put in place last.
     */
    public androidx.fragment.app.Fragment currentFragment;
    public static String currentHerbName;
    public static int currentIndex;
    public static String currentLabel;
    public static String currentPath;
    public static int currentPointId;
    public static String currentQuery;
    public static int currentQuizId;
    public static int currentRecordId;
    public static int currentScalpId;
    public static int currentScreen;
    public static String currentSearchTitle;
    public static String currentTitle;
    public static String customPointList;
    public static String customWhere;
    /**
     * The shared connection from DatabaseManager; initDatabaseManager opens it again when it is
     * null or closed.
     */
    public android.database.sqlite.SQLiteDatabase database;
    public static String databaseDirectory;
    public static String databaseVersion;
    public static boolean dbReplaced;
    public static boolean debugMode;
    /**
     * Set for a Search Specific Field search: search then visits only the areas whose category
     * equals lastPosition, and areaCondition looks in one field (lastOffset) or, with
     * filterPoints, in the fields listed in matchedIds. onCreate clears it before running a search
     * passed in the arguments.
     */
    public static boolean dedupeJoin;
    public static int defaultSection;
    public static boolean detailEditMode;
    public static String diagnosisCategory;
    public static int diagnosisCount;
    public static int diagnosisIndex;
    public static ArrayList<String> diagnosisList = new ArrayList<>();
    public static String diagnosisQuery;
    public static String diagnosisQueryValue;
    public static ArrayList<Integer> diagnosisQuizAuxFields = new ArrayList<>();
    public static ArrayList<String> diagnosisQuizFavoriteWheres = new ArrayList<>();
    public static ArrayList<Integer> diagnosisQuizFields = new ArrayList<>();
    public static ArrayList<String> diagnosisQuizQuestions = new ArrayList<>();
    public static ArrayList<String> diagnosisQuizRandomWheres = new ArrayList<>();
    public static ArrayList<String> diagnosisQuizSelects = new ArrayList<>();
    public static ArrayList<String> diagnosisQuizTitles = new ArrayList<>();
    public static ArrayList<String> diagnosisQuizWheres = new ArrayList<>();
    public static String diagnosisSavedSelection;
    public static String diagnosisSavedSelection2;
    public static String diagnosisSavedSelection3;
    public static String diagnosisSavedSelection4;
    public static String diagnosisSelection;
    public static String diagnosisSelection2;
    public static String diagnosisSelection3;
    public static String diagnosisSelection4;
    public static String dialogText;
    public static String dialogTitle;
    public static boolean dirty;
    public static boolean disableAddAndSearch;
    public boolean disabled = false;
    public static String discipline;
    public static String diseaseCause;
    public static String diseaseName;
    public static String diseaseNotes;
    /**
     * Points list query that keepListQueries stores for the last search; it stays null when that
     * search found no point.
     */
    public static String diseaseTreatment;
    public static boolean editEnabled;
    public static boolean editLocked;
    public static boolean editMode;
    public static boolean editModeFlag;
    public static boolean editModeShared;
    public static boolean editModeState;
    public static boolean editing;
    public static boolean editingRecord;
    public static boolean emptyAlertShown;
    public boolean enabled = true;
    public static boolean exiting;
    public static boolean exportInProgress;
    public static String exportPath;
    public static boolean extraFilterFlag;
    public static boolean favoriteDataShared;
    public static ArrayList<Integer> favoriteIds = new ArrayList<>();
    public static ArrayList<String> favoriteNames = new ArrayList<>();
    public static boolean favoritesEnabled;
    public static boolean favoritesHidden;
    /**
     * Whether favorites are shown; set from the settings in onCreate and flipped by
     * toggleFavorites.
     */
    public static boolean favoritesShown;
    public static String favoritesTitle;
    public static boolean fieldsPartial;
    /**
     * Flipped by toggleFieldDisplay, which also posts the change on the EventBus.
     */
    public static boolean fieldsVisible;
    public com.drasalin.tcmaid.subclass.ClearableEditText filterField;
    public static boolean filterFormula;
    /**
     * Makes termCondition and buildSearchClause take the text as one phrase. Unlike filterTung, it
     * neither forces whole words nor narrows the fields to the name-flagged ones.
     */
    public static int filterIndex;
    public static String[] filterList;
    public static String filterName;
    /**
     * With dedupeJoin, makes areaCondition pair each entry of keywords with the column index at
     * the same position in matchedIds instead of using lastOffset.
     */
    public static boolean filterPoints;
    /**
     * Searches for a point name: the text becomes one phrase, whole words are forced, and for the
     * Points (5) and category 10 areas the settings' field choice is replaced by fixed index
     * lists.
     */
    public static boolean filterTung;
    public static String filterValue;
    public static boolean firstLaunch;
    public static boolean firstRun;
    public static String foodAltSelection;
    public static boolean foodChecked;
    public static int foodCount;
    public static ArrayList<Integer> foodIds = new ArrayList<>();
    public static ArrayList<String> foodList = new ArrayList<>();
    public static String foodQuery;
    public static String foodQueryValue;
    public static String foodSavedSelection;
    public static String foodSelection;
    public static String formulaAltSelection;
    public static ArrayList<String> formulaCategories = new ArrayList<>();
    public static boolean formulaChecked;
    public static int formulaCount;
    public static String formulaExtra;
    public static String formulaFilter;
    public static String formulaFilterSql;
    public static ArrayList<Integer> formulaIdList = new ArrayList<>();
    /**
     * Hit list of the Patterns by Internal Organs area (category 1, pathtype 0); the formula hits
     * go into formulaListIds.
     */
    public static ArrayList<Integer> formulaIds = new ArrayList<>();
    public static int formulaIndex;
    public static String[] formulaIngredients;
    public static ArrayList<Integer> formulaList;
    public static ArrayList<Integer> formulaListForCat;
    /**
     * Hit list of the Formulas area (category 3).
     */
    public static ArrayList<Integer> formulaListIds = new ArrayList<>();
    public static int formulaListKey;
    public static android.os.Parcelable formulaListState;
    public static String formulaMarkValue;
    public static boolean formulaMarked;
    public static String formulaName;
    public static int formulaNameOverride = -1;
    /**
     * Formulas list query kept by keepListQueries for the last search.
     */
    public static String formulaNotes;
    public static boolean formulaPronPurchased;
    public static String formulaQuery;
    public static String formulaQueryValue;
    public static ArrayList<Integer> formulaQuizAuxFields = new ArrayList<>();
    public static ArrayList<String> formulaQuizFavoriteWheres = new ArrayList<>();
    public static ArrayList<Integer> formulaQuizFields = new ArrayList<>();
    public static ArrayList<String> formulaQuizQuestions = new ArrayList<>();
    public static ArrayList<String> formulaQuizRandomWheres = new ArrayList<>();
    public static ArrayList<String> formulaQuizSelects = new ArrayList<>();
    public static ArrayList<String> formulaQuizTitles = new ArrayList<>();
    public static ArrayList<String> formulaQuizWheres = new ArrayList<>();
    public static ArrayList<Integer> formulaResultIds = new ArrayList<>();
    public static String formulaSavedSelection;
    public static boolean formulaSearchFlag;
    public static String formulaSearchText;
    public static String formulaSelection;
    public static String formulaSource;
    public static int formulaTabIndex;
    public static String formulaUsage;
    public androidx.fragment.app.FragmentManager fragmentManager;
    public static boolean fromCategoryList;
    public static boolean fromDetail;
    public static String galleryHerbs;
    public static boolean globalEditMode;
    public static boolean grabInProgress;
    public static boolean grabOrPostInProgress;
    /**
     * Set by updateActiveFavorites; when false, toggleFavorites shows an information dialog
     * instead of toggling.
     */
    public static boolean hasActiveFavorites;
    public static boolean hasCompareData;
    /**
     * Purchase flag stored under the "tcmnutrition" key; when true, onCreateView adds the TCM
     * Nutrition section and its two buttons.
     */
    public static boolean hasDataPending;
    public static boolean hasFieldDisplayFlag;
    public static boolean hasMateriaData;
    public static boolean hasNewResults;
    public static boolean hasPendingResults;
    public static boolean hasPointsData;
    public static boolean hasPointsPronData;
    public static boolean hasResults;
    public static boolean hasUserData;
    public static String herbAltSelection;
    /**
     * Residual Pathogenic list query kept by keepListQueries.
     */
    public static String herbCategory;
    public static boolean herbChecked;
    public static int herbCount;
    public static String herbDosage;
    public static boolean herbGroupFlag;
    public static String herbGroupValue;
    public static ArrayList<Integer> herbIds = new ArrayList<>();
    public static int herbIndex;
    public static String herbLatin;
    public static ArrayList<com.drasalin.tcmaid.billing.Product> herbList = new ArrayList<>();
    public static boolean herbListOpened;
    public static android.os.Parcelable herbListState;
    public static String herbMarkValue;
    public static boolean herbMarked;
    /**
     * Four Levels list query kept by keepListQueries.
     */
    public static String herbMeridian;
    public static String herbName;
    /**
     * Set to the same query as herbTaste when the Patterns by Internal Organs area has hits.
     */
    public static String herbPinyin;
    public static String herbQuery;
    public static String herbQueryValue;
    public static ArrayList<Integer> herbQuizAuxFields = new ArrayList<>();
    public static ArrayList<String> herbQuizFavoriteWheres = new ArrayList<>();
    public static ArrayList<Integer> herbQuizFields = new ArrayList<>();
    public static ArrayList<String> herbQuizQuestions = new ArrayList<>();
    public static ArrayList<String> herbQuizRandomWheres = new ArrayList<>();
    public static ArrayList<String> herbQuizSelects = new ArrayList<>();
    public static ArrayList<String> herbQuizTitles = new ArrayList<>();
    public static ArrayList<String> herbQuizWheres = new ArrayList<>();
    public static String herbSavedSelection;
    public static String herbSelection;
    /**
     * Patterns by Internal Organs list query (pathtype 0) kept by keepListQueries.
     */
    public static String herbTaste;
    public static ArrayList<Integer> herbsForCategory;
    public static boolean hideAddMenu;
    public static boolean hideEditMenu;
    public static boolean hideFavorites;
    public static boolean hideShoppingCart;
    public static int hitColumn;
    public static int hitCount = -1;
    public static int hitEnd;
    public static int hitLine;
    public static int hitStart = -1;
    /** Log tag of the in-app purchase screens. */
    public static String iapSku = "IapHelperStuff";
    public static String[] imagePaths;
    public static int imageScale;
    public static boolean inEditMode;
    /**
     * Hit list of the Residual Pathogenic area (category 1, pathtype 3).
     */
    public static ArrayList<Integer> individualIds = new ArrayList<>();
    public static boolean individualMode;
    /**
     * Set to the newest home screen in onCreate; onDestroy clears it only while it still refers to
     * the fragment being destroyed.
     */
    public static MainFragment2 instance;
    /**
     * Created in setupBilling before setup starts, so it exists when IabSetupFinishedListener
     * queries the inventory.
     */
    public com.android.vending.billing.util.IabHelper.QueryInventoryFinishedListener inventoryListener;
    public static boolean inventoryLoading;
    public static boolean isAndroidBuild;
    public static boolean isDataReady;
    public static boolean isLargeScreen;
    public static boolean isLicensed;
    public static boolean isOfflineSearch;
    public static boolean isPhoneLayout;
    /**
     * Set by search(String) just before the SearchTask starts; while it is true, further calls do
     * nothing. The code here only sets it.
     */
    public static boolean isSearching;
    public static boolean isSymptomsOpen;
    public static boolean itemSelected;
    public static int kScreenWidth;
    /**
     * Search terms that a dedupeJoin search with filterPoints pairs by position with matchedIds;
     * entries beyond the shorter of the two lists are ignored.
     */
    public static ArrayList<String> keywords = new ArrayList<>();
    public static boolean languageOptionsEnabled;
    public static long lastBackPress;
    public static boolean lastEditMode;
    public static String lastFormulaName;
    public static boolean lastFragment;
    /**
     * Column index, within an area's column arrays, that a dedupeJoin search looks in when
     * filterPoints does not apply.
     */
    public static int lastOffset;
    /**
     * Category (as numbered in searchAreas) that a dedupeJoin search is limited to; 1 keeps all
     * three diagnosis areas and 9 keeps both tongue areas, since those share a category.
     */
    public static int lastPosition;
    public static int lastPosition2 = -1;
    public static String lastQuery;
    public static int lastRequestCode;
    public static String lastSearch;
    public static int lastSearchIndex;
    public static String lastSearchLabel;
    public static String lastSearchSource;
    public static String lastSearchText;
    public static String lastSelectedValue;
    /**
     * openQuizIntro opens the quiz only while this is -1; any other value shows the "already
     * running" toast.
     */
    public static int lastTapIndex = -1;
    public static String lastTitle;
    public static int lastWordIndex;
    public static boolean licenseCheckEnabled = true;
    public static String licenseKeyCache;
    public static boolean listActive;
    public static boolean listFiltered;
    public static boolean listFragmentLaunched;
    public static boolean listItemSelected;
    public static int listOffset;
    public static String localizedQuery;
    public static boolean lockOrientation;
    public static ArrayList<Integer> maciociaIds = new ArrayList<>();
    public static int maciociaPosition;
    public static ArrayList<Integer> maciociaTongueIds = new ArrayList<>();
    public static String mainSearchColumns;
    public static String mainSearchFields;
    public static String masterKey;
    public static ArrayList<Integer> masterTungIds = new ArrayList<>();
    public android.widget.RadioGroup matchGroup;
    /**
     * Column indexes paired by position with keywords in a dedupeJoin search with filterPoints.
     */
    public static ArrayList<Integer> matchedIds = new ArrayList<>();
    public static ArrayList<String> matchedNames = new ArrayList<>();
    public static int menuIndex;
    public static String[] menuItems;
    public static String menuKey;
    /**
     * The category 10 area's list query kept by keepListQueries.
     */
    public static String menuLabel;
    public static String menuTitle;
    public static boolean meridianMode;
    public static boolean mirroredFlag;
    public static boolean multiFieldSearch;
    public static boolean multiLanguageSearch;
    public static String multiSearchQuery;
    public static boolean navigatedBack;
    public static boolean navigationChanged;
    public static String navigationLabel;
    /**
     * Titles of the opened screens, newest first: the open methods use addFirst and the title
     * helpers use peekFirst, so an empty stack yields null.
     */
    public static LinkedList<String> navigationStack = new LinkedList<>();
    public static boolean networkBusy;
    public static boolean networkReadyP;
    public static boolean networkReadyQ;
    public static ArrayList<Integer> nutritionIds = new ArrayList<>();
    public static int nutritionIndex;
    public static String nutritionQuery;
    public static String nutritionSelection;
    public static String organPatternSelection;
    public static boolean orientationLocked;
    public static int otherStackCount;
    public static int overrideSearchMode;
    public static boolean overrideSearchOption;
    public static boolean overrideWholeWords;
    public static String parentScreenIdentifier;
    public static int pathIndex;
    /**
     * The same LinkedList object as navigationStack, not a copy, so anything pushed or popped
     * through either name shows in both.
     */
    public static LinkedList<String> pathStack = navigationStack;
    public static String pathTitle;
    public static boolean pathWholeWords;
    public static boolean pathWholeWordsChecked;
    /**
     * The herb list query kept by keepListQueries for the Herbs area.
     */
    public static String pathology;
    public static String patientComplaint;
    public static String[] patientHistory;
    public static int patientIndex;
    public static String patientName;
    public static String patientTreatment;
    public static String pendingDownloadPath;
    public static boolean pendingFormulaLoad;
    public static boolean pendingRefresh;
    public static boolean pendingSave;
    public static boolean pendingWholeWords;
    public static String platformName = "Android";
    public static ArrayList<String> pointCategories = new ArrayList<>();
    public static String pointCategory;
    public static boolean pointChecked;
    public static boolean pointColorsEnabled;
    public static boolean pointColorsOn;
    public static int pointCount;
    public static int pointDisplayMode;
    public static String pointExtra;
    public static boolean pointExtraFlag;
    public static boolean pointFirstOption;
    public static ArrayList<Integer> pointIds = new ArrayList<>();
    public static int pointIndex;
    public static String pointLatin;
    public static ArrayList<String> pointList = new ArrayList<>();
    public static boolean pointListOption;
    public static boolean pointListRestored;
    public static String pointLocation;
    public static String pointMarkValue;
    public static boolean pointMarked;
    /**
     * Auricular list query kept by keepListQueries.
     */
    public static String pointName;
    public static String pointQuery;
    public static String pointQueryValue;
    public static ArrayList<Integer> pointQuizAuxFields = new ArrayList<>();
    public static ArrayList<String> pointQuizFavoriteWheres = new ArrayList<>();
    public static ArrayList<Integer> pointQuizFields = new ArrayList<>();
    public static ArrayList<String> pointQuizQuestions = new ArrayList<>();
    public static ArrayList<String> pointQuizRandomWheres = new ArrayList<>();
    public static ArrayList<String> pointQuizSelects = new ArrayList<>();
    public static ArrayList<String> pointQuizTitles = new ArrayList<>();
    public static ArrayList<String> pointQuizWheres = new ArrayList<>();
    public static ArrayList<Integer> pointResultIds = new ArrayList<>();
    public static String pointSavedSelection;
    public static boolean pointSecondOption;
    public static boolean pointSelected;
    public static String pointSelection;
    public static String[] pointSelectionArgs;
    public static boolean pointSideBySideMode;
    public static ArrayList<Integer> pointsArray;
    public static int pointsDisplayMode;
    public static String pointsFilter;
    public static int pointsFilterId;
    public static boolean pointsFlag;
    public static int pointsIndex;
    public static boolean pointsListFlag;
    public static android.os.Parcelable pointsListState;
    public static boolean pointsMode;
    public static boolean pointsPronPurchased;
    public static String pointsQuery;
    public static boolean pointsQueryOk;
    public static String pointsQueryText;
    public static String pointsSearchText;
    public static boolean pointsSelected;
    public static boolean pointsSelectionFlag;
    public static int pointsStackCount;
    public static String pointsText;
    public static String preSetTitle;
    public static boolean prefsSaveDisabled;
    public static String presetTitle;
    public static String primaryKey;
    public static String primaryTitle;
    public static String[] primaryTitles;
    public static ArrayList<String> pulseCategories = new ArrayList<>();
    public static String pulseCategory;
    public static boolean pulseChecked;
    public static int pulseCount;
    public static ArrayList<Integer> pulseDiagCategoryList;
    public static ArrayList<Integer> pulseDiagIds = new ArrayList<>();
    public static int pulseDiagIndex;
    public static ArrayList<Integer> pulseDiagList;
    public static String pulseDiagSelection;
    public static ArrayList<Integer> pulseIds = new ArrayList<>();
    public static ArrayList<String> pulseList = new ArrayList<>();
    public static android.os.Parcelable pulseListState;
    public static String pulseMarkValue;
    public static boolean pulseMarked;
    public static String pulseQuery;
    public static String pulseQueryValue;
    public static ArrayList<Integer> pulseQuizAuxFields = new ArrayList<>();
    public static ArrayList<String> pulseQuizFavoriteWheres = new ArrayList<>();
    public static ArrayList<Integer> pulseQuizFields = new ArrayList<>();
    public static ArrayList<String> pulseQuizQuestions = new ArrayList<>();
    public static ArrayList<String> pulseQuizRandomWheres = new ArrayList<>();
    public static ArrayList<String> pulseQuizSelects = new ArrayList<>();
    public static ArrayList<String> pulseQuizTitles = new ArrayList<>();
    public static ArrayList<String> pulseQuizWheres = new ArrayList<>();
    public static String pulseSavedSelection;
    public static String pulseSelection;
    public static boolean queryEnabled;
    public static String queryField;
    public static String[] queryFields;
    public static int queryIndex;
    /**
     * Treatment Protocols list query: the combined protocol query limited to the hit ids.
     */
    public static String queryText;
    public static String queryValue;
    public static boolean quizRunning;
    public static boolean rebuildRequired;
    public static int recipeMode;
    public static int recordId;
    public static boolean recreateMainFragment;
    public static boolean reloadPending;
    public static boolean reloadRequested;
    public static String residualSelection;
    public static boolean restartActivity;
    public static boolean restartPending;
    public static boolean restartRequested;
    public static boolean restartRequired;
    public static boolean resultsReady;
    public static boolean resultsShown;
    public static String resultsTitle;
    public static LinkedList<String> resultsTitleHistory = new LinkedList<>();
    public static boolean resultsVisible;
    public static boolean resumedEditMode;
    public static int savedAndMode;
    public static boolean savedEditMode;
    public static String savedFilter;
    public static int savedIndex;
    public static String savedReleaseTag;
    public static boolean savedSearchMatchMode;
    public static int savedSearchMode;
    public static String savedSelection;
    public static int savedSelectionCategory;
    public static int savedSelectionIndex;
    public static boolean savedStartEnabled;
    public static String savedTitle;
    public static boolean savedWholeWord;
    public static boolean savedWholeWords;
    public static boolean savedWholeWordsChecked;
    public static String scalpCategory;
    public static int scalpCount;
    public static ArrayList<String> scalpList = new ArrayList<>();
    public static String scalpQuery;
    public static String scalpQueryValue;
    public static String scalpSavedSelection;
    public static String scalpSelection;
    public static int screenDensity2;
    public static String screenHeight;
    public static String screenTitle;
    public static int screenWidth;
    public static boolean searchActive;
    public static boolean searchComplete;
    public static boolean searchCompleted;
    public static boolean searchDone;
    public com.drasalin.tcmaid.subclass.ClearableEditText searchEditText;
    public static boolean searchEnabled;
    public static ArrayList<Integer> searchFieldIndexes = new ArrayList<>();
    public static boolean searchFieldOptions;
    public static boolean[] searchFields;
    public static boolean searchFieldsFlag;
    public static boolean searchFinished;
    public static boolean searchFlags;
    public static LinkedList<String> searchHistory = new LinkedList<>();
    public static String searchLabel;
    public static boolean searchMatchMode;
    public static boolean searchMenuDisabled;
    public static int searchMode;
    public static ArrayList<Integer> searchModes = new ArrayList<>();
    public static boolean searchOption;
    public static boolean searchPending;
    public static boolean searchPerformed;
    public static String searchPhrase;
    public static boolean searchRequested;
    public static String[] searchResults;
    public static boolean searchResultsPending;
    public static String searchResultsQuery;
    public static boolean searchResultsShown;
    public static boolean searchScope;
    public static String searchSourceLabel;
    public static boolean searchTablesFlag;
    public static ArrayList<String> searchTerms = new ArrayList<>();
    /**
     * The last search text: search(String) stores the sanitised form, and the static search
     * overwrites it with cleanSearchText's result before building its conditions.
     */
    public static String searchText;
    public static String searchTitle;
    public static LinkedList<String> searchTitleHistory = new LinkedList<>();
    public static LinkedList<String> searchTitles = new LinkedList<>();
    public static boolean searchUsesNetwork;
    public static boolean searchWholeWords;
    public static boolean secondSearchOption;
    public static ArrayList<String> sectionNames = new ArrayList<>();
    public static String selectQuery;
    public static String selectedCategoryName;
    public static boolean[] selectedChecks;
    public static String selectedCode;
    public static String selectedExtra;
    public static int selectedId;
    public static ArrayList<Integer> selectedIds = new ArrayList<>();
    public static int selectedIndex;
    public static String selectedItems;
    public static String selectedKey;
    public static String selectedLabels;
    public static String selectedName;
    public static ArrayList<String> selectedNames = new ArrayList<>();
    public static String selectedNames2;
    public static String selectedNotes;
    public static String selectedOption;
    public static String selectedPath;
    public static int selectedPosition = -1;
    public static int selectedSection;
    public static String selectedSource;
    public static String selectedTitle;
    public static String selectedTitle2;
    public static String selectedType;
    public static int selectionCategory;
    public static String selectionClause;
    public static String[] selectionClauseArgs;
    /**
     * search sets it to -1 when no area had any field to search; otherwise it keeps the 0 that
     * resetSelections gave it.
     */
    public static int selectionCount;
    public static boolean selectionFlag;
    public static int selectionFlags;
    public static String selectionIndex;
    public static String selectionLabel;
    public static int selectionLevel;
    public static ArrayList<Integer> selectionList;
    public static String selectionName;
    public static ArrayList<com.drasalin.tcmaid.misc.SelectionPath> selectionPaths;
    public static boolean selectionPending;
    public static String selectionTag;
    public static String selectionType;
    public static String[] selectionValues;
    public static boolean sendInProgress;
    public static ArrayList<com.drasalin.tcmaid.database.QuizSession> sessionList = new ArrayList<>();
    public static boolean sharedEditMode;
    /**
     * Hit list of the Scalp Acupuncture area (category 7).
     */
    public static ArrayList<Integer> shoppingCartIds = new ArrayList<>();
    public static boolean showAnswerIds;
    public static boolean showAnswers;
    public static boolean showDetails;
    public static boolean showEditMenu;
    public static boolean showFavoritesOnly;
    public static boolean showSearchResults;
    public static boolean showingSearchResults;
    public static boolean sideBySideMode;
    public static String signPostKey;
    public static String sixCategory;
    public static int sixCount;
    public static ArrayList<String> sixList = new ArrayList<>();
    public static String sixQuery;
    public static String sixQueryValue;
    public static String sixSavedSelection;
    public static String sixSelection;
    public static String sixStagesCategory;
    public static ArrayList<Integer> sixStagesIds = new ArrayList<>();
    public static String sixStagesTitle;
    public static boolean skipPersist;
    public static boolean skipPrefSave;
    public static boolean skipPrefsSave;
    public static boolean skipSave;
    public static boolean skipSaveState;
    public static boolean skipSessionSave;
    public static int sortIndex;
    public static String sortKey;
    public static String[] sortKeys;
    /**
     * Wrist-Ankle list query kept by keepListQueries.
     */
    public static String sortLabel;
    public static boolean sortOptionsEnabled;
    public static String sortOrder;
    public static ArrayList<String> spinnerItems = new ArrayList<>();
    public static int stackCount;
    public static int stackListType;
    public static int studyHallCurrentIndex;
    public static ArrayList<Integer> studyHallIds;
    public static ArrayList<String> studyHallList = new ArrayList<>();
    public static String studyHallQuery;
    public static ArrayList<Integer> studyHallQuizAuxFields = new ArrayList<>();
    public static ArrayList<String> studyHallQuizFavoriteWheres = new ArrayList<>();
    public static ArrayList<Integer> studyHallQuizFields = new ArrayList<>();
    public static ArrayList<String> studyHallQuizQuestions = new ArrayList<>();
    public static ArrayList<String> studyHallQuizRandomWheres = new ArrayList<>();
    public static ArrayList<String> studyHallQuizSelects = new ArrayList<>();
    public static ArrayList<String> studyHallQuizTitles = new ArrayList<>();
    public static ArrayList<String> studyHallQuizWheres = new ArrayList<>();
    public static String studyNote;
    public static String studyTopic;
    public static String[] studyTopics;
    public static int studyhallCount;
    public static ArrayList<String> studyhallList = new ArrayList<>();
    public static String studyhallQuery;
    public static String studyhallQueryValue;
    public static String studyhallSelection;
    public static boolean supplDataEnabled;
    public static boolean supplementalEnabled;
    public static boolean supportEmailSent;
    public static boolean suppressKeySave;
    public static boolean suppressSessionSave;
    public static int tagIndex;
    public static String[] tagList;
    public static String tagName;
    public static String tagValueA;
    /**
     * Six Stages list query kept by keepListQueries.
     */
    public static String tagValueB;
    public static String templatePath;
    public static boolean thirdSearchOption;
    /**
     * The same LinkedList object as navigationStack, so titles pushed under either name are seen
     * under both.
     */
    public static LinkedList<String> titleStack = navigationStack;
    public static String titleText;
    public static int tongueAltCount;
    public static ArrayList<String> tongueAltList = new ArrayList<>();
    public static String tongueAltSavedSelection;
    public static String tongueAltSelection;
    public static int tongueCamCount;
    public static ArrayList<String> tongueCamList = new ArrayList<>();
    public static boolean tongueCamMode;
    public static String tongueCamSavedSelection;
    public static String tongueCamSelection;
    public static ArrayList<String> tongueCategories = new ArrayList<>();
    public static String tongueCategory;
    public static String tongueCategoryQuery;
    public static boolean tongueChecked;
    public static int tongueCount;
    public static String tongueDiagSelection;
    public static ArrayList<Integer> tongueIds = new ArrayList<>();
    public static boolean tonguePurchased;
    public static String tongueQuery;
    public static String tongueQueryValue;
    public static ArrayList<Integer> tongueQuizAuxFields = new ArrayList<>();
    public static ArrayList<String> tongueQuizFavoriteWheres = new ArrayList<>();
    public static ArrayList<Integer> tongueQuizFields = new ArrayList<>();
    public static ArrayList<String> tongueQuizQuestions = new ArrayList<>();
    public static ArrayList<String> tongueQuizRandomWheres = new ArrayList<>();
    public static ArrayList<String> tongueQuizSelects = new ArrayList<>();
    public static ArrayList<String> tongueQuizTitles = new ArrayList<>();
    public static ArrayList<String> tongueQuizWheres = new ArrayList<>();
    public static boolean trackAnswers;
    public static ArrayList<Integer> traverseIds;
    public static int traverseIndex;
    public static boolean trialExpired;
    public static int tungCount;
    public static int tungCurrentIndex;
    public static boolean tungFlag;
    public static ArrayList<Integer> tungIds = new ArrayList<>();
    public static String tungMarkValue;
    public static boolean tungMarked;
    public static boolean tungOption;
    public static String tungQuery;
    public static String tungQueryValue;
    public static String tungSavedSelection;
    public static String tungSelection;
    public static String tungText;
    public static String txCategory;
    public static int txCount;
    public static ArrayList<String> txList = new ArrayList<>();
    public static ArrayList<Integer> txProtocolIds = new ArrayList<>();
    public static String txProtocolSelection;
    public static String txQuery;
    public static String txQueryValue;
    public static String txSavedSelection;
    public static String txSelection;
    public static int typeId;
    public static String typeName;
    public static boolean unknownCategoryFlag;
    public static String unlockFileName;
    public static boolean useAcupunctureList;
    public static boolean useColorHighlight;
    public static boolean usePresetTitle;
    public static boolean userCategoryActive;
    public static String userDatabaseName;
    public static int userHerbsOverride;
    public static String userSearchColumns;
    public static String userSearchFields;
    public static boolean usingRawQuery;
    public static int viewMode;
    public static String whereFilter;
    public static boolean wholeWord;
    /**
     * Flipped by toggleSearchMode; areaCondition turns it into whole-word LIKE tests, and search
     * stores it with the saved search.
     */
    public static boolean wholeWordsChecked;
    public static boolean wholeWordsDefault;
    public static ArrayList<Integer> workingIdList = new ArrayList<>();
    public static boolean wristAnkleFlag;
    public static ArrayList<Integer> wristAnkleIds = new ArrayList<>();
    public static android.os.Parcelable wristAnkleListState;
    public static String wristAnkleText;
    public static int wristCount;
    public static ArrayList<Integer> wristIds = new ArrayList<>();
    public static ArrayList<String> wristList = new ArrayList<>();
    public static String wristMarkValue;
    public static boolean wristMarked;
    public static String wristQuery;
    public static String wristQueryValue;
    public static String wristSavedSelection;
    public static String wristSelection;


    /** Request code of the storage permission request made at start. */
    private static final int STORAGE_PERMISSION_REQUEST = 1001;
    /** The licence and billing public key gets no working value here. */
    private static final String BASE64_PUBLIC_KEY = "";
    private static final byte[] SALT = new byte[20];
    /** The start-up work (database bootstrap, entitlement checks) runs once a process; the image and licence checks each time. */
    private static boolean startupDone;

    /**
     * Checker of the latest licence check; onDestroy tells it to finish.
     */
    private LicenseChecker licenseChecker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before any start-up step so that code reached from the listeners and dialogs
        // below can find this screen.
        instance = this;
        if (!startupDone) {
            startupDone = true;
            // Marks the first creation in this process; the code here never clears it.
            firstRun = true;
            // Runs first, because the purchase flags, billing and the later settings load all need
            // the copied and opened database.
            initDatabase();
            loadPurchaseState();
            setupBilling();
            // When the permission is missing, the folder below may not be created;
            // onRequestPermissionsResult creates it once the user grants access.
            if (!hasStoragePermission(getActivity())) {
                requestStoragePermission();
            }
            // mkdirs creates the image folder and any missing parents under external storage; if
            // the folder already exists, nothing changes.
            new File(Environment.getExternalStorageDirectory(), getString(R.string.image_path)).mkdirs();
        }
        // Runs on every creation, outside the once-per-process block, so the image and sound files
        // are checked each time the screen is built.
        validateImageResources();
        // Builds a new LicenseChecker on each creation; the answer arrives later through
        // LicenseCallback.
        checkLicense();
        // Must run before the favorites lines, since it sets appSettings.
        initDatabaseManager();
        // Favorites: shown or not (menu row 10 stores it in useFavorites), and whether any list is in use
        favoritesShown = appSettings.useFavorites();
        // Recomputes hasActiveFavorites from the lists stored in the settings.
        updateActiveFavorites(appSettings);
        // FragmentBaseClass.startSearch and startSearchPoint open this screen with the search to run.
        Bundle args = getArguments();
        // The savedInstanceState check runs the passed search only on first creation, not again
        // when the fragment is rebuilt after a configuration change.
        if (savedInstanceState == null && args != null && args.getString("searchString") != null) {
            // Only a universal search sets the match mode from "scope" and drops the point-name
            // filter; otherwise andMode and filterTung keep their current values.
            if (args.containsKey("kSearchIntentUniversal")) {
                andMode = args.getInt("scope");
                filterTung = false;
            }
            // Clears the field-specific and phrase flags, so this search covers the settings'
            // fields of every discipline.
            dedupeJoin = false;
            filterPoints = false;
            filterFormula = false;
            search(args.getString("searchString"));
        }
    }

    /**
     * Runs a search over every discipline (SearchTask, then SearchResultsFragment), once the text
     * is checked as the list searches check it.
     */
    public void search(String text) {
        // Text that is empty or only whitespace shows the phrase-requirement message instead of
        // searching.
        if (text.trim().length() > 0) {
            // While a search is running, a second request is dropped without any message.
            if (!isSearching) {
                // Sanitises first, then validates the sanitised text; invalid text shows a
                // message, and isSearching stays false so the user can try again.
                searchText = AppUtils.sanitizeSearch(text);
                if (!AppUtils.isValidSearch(searchText)) {
                    showSearchMessage(getString(R.string.search_invalid_string));
                } else {
                    isSearching = true;
                    // The search runs on a SearchTask with the sanitised text as its only
                    // parameter; this fragment is passed for both constructor arguments.
                    new SearchTask(this, this).execute(new String[]{searchText});
                }
            }
        } else {
            showSearchMessage(getString(R.string.searchPhraseRequirement));
        }
    }

    private void showSearchMessage(String message) {
        // Not cancellable by touching outside or by Back, so the user has to press OK, which
        // NoOpDialogListener handles.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle("Attention:");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new NoOpDialogListener(this));
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        // The screen is built in code instead of from a layout resource: one vertical column,
        // wrapped in a ScrollView at the end.
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);

        TextView heading = new TextView(context);
        heading.setText("TCM Disciplines");
        // Size in scaled pixels, so it follows the user's font size setting; section headings use
        // 18.
        heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        column.addView(heading);

        // Each section heading is followed by its buttons in the order shown; every listener gets
        // this fragment.
        addSection(column, "Acupuncture");
        addButton(column, getString(R.string.individualpoints), new IndividualPointsClickListener(this));
        addButton(column, getString(R.string.pointcategories), new PointCategoriesClickListener(this));
        addButton(column, getString(R.string.pointmeridians), new PointMeridiansClickListener(this));
        addButton(column, getString(R.string.detailedpoints), new OpenPointsClickListener(this));
        addButton(column, getString(R.string.mastertung), new MasterTungClickListener(this));
        addButton(column, getString(R.string.auricular), new AuricularClickListener(this));
        addButton(column, getString(R.string.auricularcategories), new AuricularCategoriesClickListener(this));
        addButton(column, getString(R.string.scalp), new ScalpClickListener(this));
        addButton(column, getString(R.string.wristankle), new WristAnkleClickListener(this));
        addButton(column, getString(R.string.bigPicture), new BigPictureClickListener(this));

        addSection(column, "Materia Medica");
        addButton(column, getString(R.string.materiamedica), new MateriaMedicaClickListener(this));
        addButton(column, getString(R.string.individualherbs), new HerbsClickListener(this));
        addButton(column, getString(R.string.categoryherbs), new HerbCategoryClickListener(this));
        addButton(column, getString(R.string.pharmaeffectherbs), new PharmaEffectClickListener(this));
        addButton(column, getString(R.string.restrictHerbs), new BigPictureButtonListener(this));

        addSection(column, "Formulas");
        addButton(column, getString(R.string.individualformulas), new FormulasClickListener(this));
        addButton(column, getString(R.string.categoryformulas), new CategoryFormulasClickListener(this));
        addButton(column, getString(R.string.majorcatformulas), new MajorCategoryClickListener(this));
        addButton(column, "Formula Sources", new FormulaSourcesClickListener(this));
        addButton(column, "Formula Sources (Pinyin)", new FormulaSourcesPinyinClickListener(this));
        addButton(column, "Formula Authors", new FormulaAuthorsClickListener(this));

        addSection(column, "Diagnosis");
        addButton(column, "Diagnosis", new OpenDiagnosisClickListener(this));
        addButton(column, getString(R.string.pulsediagnosis), new PulseDiagClickListener(this));
        addButton(column, getString(R.string.tonguediag), new TongueDiagClickListener(this));
        addButton(column, "Patterns by Internal Organs", new DiagnosisButtonListener(this));
        addButton(column, "Four Levels", new FourLevelsClickListener(this));
        addButton(column, "Residual Pathogenic", new ResidualPathogenicClickListener(this));
        addButton(column, "Six Stages", new SixStagesClickListener(this));
        addButton(column, "BYO Tx Protocol", new TxProtocolClickListener(this));

        // TCM Nutrition is a paid add-on: shown once bought, as MateriaMedicaFragment lists it.
        if (hasCompareData) {
            addSection(column, "TCM Nutrition");
            addButton(column, getString(R.string.categoryfood), new FoodCategoryClickListener(this));
            addButton(column, getString(R.string.individualfood), new IndividualFoodClickListener(this));
        }

        addSection(column, "Search and Tools");
        // The labels come from FragmentBaseClass.menuItems, indices 1 to 12; index 7 gets no
        // button here.
        addButton(column, FragmentBaseClass.menuItems[1], new SymptomsSearchClickListener(this));
        addButton(column, FragmentBaseClass.menuItems[2], new DiagnosisSearchClickListener(this));
        addButton(column, FragmentBaseClass.menuItems[3], new SpecificFieldSearchClickListener(this));
        addButton(column, FragmentBaseClass.menuItems[4], new PointSearchDialogClickListener(this));
        addButton(column, FragmentBaseClass.menuItems[5], new PreviousSearchClickListener(this));
        addButton(column, FragmentBaseClass.menuItems[6], new FavoritesToUseClickListener(this));
        addButton(column, FragmentBaseClass.menuItems[8], new QuizIntroClickListener(this));
        addButton(column, FragmentBaseClass.menuItems[9], new SettingsClickListener(this));
        addButton(column, FragmentBaseClass.menuItems[10], new ToggleFavoritesClickListener(this));
        addButton(column, FragmentBaseClass.menuItems[11], new ToggleFieldDisplayClickListener(this));
        addButton(column, "Whole words search", new ToggleSearchModeClickListener(this));
        // The shopping cart button is left out while hideShoppingCart is set.
        if (!hideShoppingCart) {
            addButton(column, FragmentBaseClass.menuItems[12], new ActivityActionClickListener(this));
        }

        // The column is taller than most screens, so the ScrollView lets it scroll.
        ScrollView scroller = new ScrollView(context);
        scroller.addView(column);
        return scroller;
    }

    private void addSection(LinearLayout column, String title) {
        TextView section = new TextView(getActivity());
        section.setText(title);
        section.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        column.addView(section);
    }

    private void addButton(LinearLayout column, String label, View.OnClickListener listener) {
        // Every button spans the column's full width (MATCH_PARENT) and is as tall as its label
        // needs.
        Button button = new Button(getActivity());
        button.setText(label);
        button.setOnClickListener(listener);
        column.addView(button, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the activity title back to the app name, since a screen opened from here may have
        // changed it.
        getActivity().setTitle(getString(R.string.app_name));
        // Back to the home screen sets pendingRefresh (FragmentBaseClass.onBackPressed); the home
        // screen consumes it, so the next list opened from here starts fresh.
        pendingRefresh = false;
        // The home buttons read appSettings before reloading it: take what the settings screen changed.
        if (appSettings != null) appSettings.refresh();
    }

    @Override
    public void onDestroy() {
        // The checker exists only after checkLicense has run; onDestroy lets it end its work with
        // the licensing service.
        if (licenseChecker != null) {
            licenseChecker.onDestroy();
        }
        // Another home screen may already have replaced instance in its own onCreate; clearing it
        // then would lose the live screen.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * The database bootstrap: copies the bundled reference database and the user database when they
     * are missing, opens the shared connection with userDB attached and brings the user schema up
     * to date.
     */
    public void initDatabase() {
        Context context = getActivity();
        // The reference database file name is the resource name, the fixed version text and the
        // extension joined.
        DatabaseHelper helper = new DatabaseHelper(context, context.getString(R.string.tcmDatabase)
                + "2.2.9" + context.getString(R.string.database_extension));
        // Copies the bundled databases before the open below, which needs the files on disk.
        helper.createDataBase2();
        database = DatabaseManager.getInstance(context).openDatabase(context);
        // Brings the user schema up to date through the shared connection, so every screen sees
        // the same schema.
        helper.updateSchema(database);
        // Copied from DatabaseHelper after the copy step has set it.
        databaseDirectory = DatabaseHelper.dbDirectory;
        // The WLAN database tools serve this directory and take uploads of the user database into it.
        userDatabaseName = context.getString(R.string.tcmUserDatabase);
        // Globals.httpRoot is a static of Globals itself, not one of the inherited fields.
        Globals.httpRoot = databaseDirectory;
        // Set once the database is copied, opened and updated.
        isDataReady = true;
    }

    /** Some favorite list is in use when its items are in the settings (as FavoriteListFragment.updateItemsFlag has it). */
    public static void updateActiveFavorites(AppSettings settings) {
        // True when any of the six stored lists (auricular, diagnosis, formula, herb, point, tung)
        // is non-empty; false only when all six are empty strings.
        hasActiveFavorites = settings.getAuricularFavorites().length() > 0 || settings.getDiagnosisFavorites().length() > 0
                || settings.getFormulaFavorites().length() > 0 || settings.getHerbFavorites().length() > 0
                || settings.getPointFavorites().length() > 0 || settings.getTungFavorites().length() > 0;
    }

    /** Makes sure this fragment holds the shared connection and freshly loaded settings. */
    public void initDatabaseManager() {
        // Opens again only when there is no connection or it was closed; an open connection is
        // kept as it is.
        if (database == null || !database.isOpen()) {
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
        }
        // A new AppSettings on every call, loaded from the connection just checked, so changes
        // made elsewhere are picked up.
        appSettings = new AppSettings();
        appSettings.loadSettings(database);
    }

    /** Starts the licence check; LicenseCallback handles the answer. */
    private void checkLicense() {
        Context context = getActivity();
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        licenseChecker = new LicenseChecker(context, new ServerManagedPolicy(context,
                new AESObfuscator(SALT, context.getPackageName(), deviceId)), BASE64_PUBLIC_KEY);
        // checkAccess returns at once; LicenseCallback receives the result, with a PhoneHome for
        // this context.
        licenseChecker.checkAccess(new LicenseCallback(this, new PhoneHome(context)));
    }

    /** Starts in-app billing; IabSetupFinishedListener then queries the inventory. */
    private void setupBilling() {
        // The same public key constant that the licence check uses.
        billingHelper = new IabHelper(getActivity(), BASE64_PUBLIC_KEY);
        // Created before startSetup, because the setup listener queries the inventory with it.
        inventoryListener = new InventoryQueryListener(this);
        billingHelper.startSetup(new IabSetupFinishedListener(this));
    }

    /** Reads the purchase flags savePurchaseState stored. */
    private void loadPurchaseState() {
        // Reads from the private preferences file named by the purchase_package string; every flag
        // is false when its key is missing, e.g. on a fresh install.
        SharedPreferences prefs = getActivity().getSharedPreferences(
                getString(R.string.purchase_package), Context.MODE_PRIVATE);
        hasUserData = prefs.getBoolean("tpwStudyHall_1", false);
        hasPointsData = prefs.getBoolean("tpwStudyHall_2", false);
        favoriteDataShared = prefs.getBoolean("sharedFavoriteData", false);
        hasCompareData = prefs.getBoolean("tcmnutrition", false);
        formulaPronPurchased = prefs.getBoolean("formulapron", false);
        hasFieldDisplayFlag = prefs.getBoolean("herbpron", false);
        pointsPronPurchased = prefs.getBoolean("pointspron", false);
        // No key of its own: it always mirrors the pointspron flag.
        hasPointsPronData = pointsPronPurchased;
        hasMateriaData = prefs.getBoolean("tungpron", false);
    }

    /** Stores the purchase flags under the keys InventoryListFragment uses. */
    public void savePurchaseState() {
        // Writes the same eight keys that loadPurchaseState reads, so a saved flag returns on the
        // next start; hasPointsPronData is rebuilt from pointspron.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences(
                getString(R.string.purchase_package), Context.MODE_PRIVATE).edit();
        editor.putBoolean("tpwStudyHall_1", hasUserData);
        editor.putBoolean("tpwStudyHall_2", hasPointsData);
        editor.putBoolean("sharedFavoriteData", favoriteDataShared);
        editor.putBoolean("tcmnutrition", hasCompareData);
        editor.putBoolean("formulapron", formulaPronPurchased);
        editor.putBoolean("herbpron", hasFieldDisplayFlag);
        editor.putBoolean("pointspron", pointsPronPurchased);
        editor.putBoolean("tungpron", hasMateriaData);
        // apply writes asynchronously and does not report failure; the static fields already hold
        // the new values.
        editor.apply();
    }

    /** Dialog 1: the licence was refused for seven days or more (the trial is over); buy the app or leave. */
    public void showDialogFragment(int id) {
        // Only id 1 shows a dialog; any other id does nothing.
        if (id == 1) {
            trialExpired = true;
            // Keeps the store address of this package in lastSearchSource before the dialog opens.
            lastSearchSource = "market://details?id=" + getActivity().getPackageName();
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setTitle("Application not licensed");
            // Neither an outside touch nor Back closes it; the user must choose Buy or Exit.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.dont_allow));
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Buy", new OpenUriDialogListener(this));
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Exit", new FinishDialogListener(this));
            dialog.show();
        }
    }

    /**
     * The start-up check of the downloaded images and sounds: absent expansion files (main 0x08,
     * patch 0x10) are fetched (TYPE 0), archives not yet unpacked (0x01, 0x02) are unpacked
     * (TYPE = the status bits); DownloadExpanderActivity finishes back to this screen.
     */
    private void validateImageResources() {
        int rc = ExpansionFileUtils.getExpansionStatus(getActivity());
        if ((rc & 0x18) != 0) {
            // A missing main or patch file (bits 0x08 or 0x10) starts a download, TYPE 0, and any
            // unpack bits are left for a later start. For example rc 0x09 gives 0x09 & 0x18 =
            // 0x08, which downloads.
            startActivity(new Intent(getActivity(), DownloadExpanderActivity.class).putExtra("TYPE", 0));
        } else if ((rc & 0x03) != 0) {
            // Only when nothing is missing: the status bits are passed as TYPE. For example rc
            // 0x02 passes the first test (0) and gives TYPE 2; rc 0 starts nothing.
            startActivity(new Intent(getActivity(), DownloadExpanderActivity.class).putExtra("TYPE", rc));
        }
    }

    public void requestStoragePermission() {
        // A fragment request delivers its answer to this fragment's onRequestPermissionsResult
        // with the request code given here.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted: creates the image folder that onCreate could not create without the permission.
        if (requestCode == STORAGE_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new File(Environment.getExternalStorageDirectory(), getString(R.string.image_path)).mkdirs();
        }
        // Denied, or an empty result (the request was interrupted), shows a dialog whose two
        // buttons have the same listener.
        if (requestCode == STORAGE_PERMISSION_REQUEST
                && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setTitle("Attention:");
            dialog.setCanceledOnTouchOutside(false);
            // Cannot be dismissed without a button, so the user has to choose.
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.permission_was_denied));
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Retry", new ExitDialogListener(this));
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Exit", new ExitDialogListener(this));
            dialog.show();
        }
    }

    /** Empties the app's image cache after CleanupTask has moved the image folder. */
    public void deleteImageCache() {
        // listFiles returns null when the cache folder cannot be read, hence the check.
        File[] files = getActivity().getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                // Only plain files at the top level are deleted; subfolders and their contents
                // stay.
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    /** Called by the discipline listeners before they replace this screen. */
    public void resetMainView() {
        // Hides the soft keyboard so that it does not stay over the next screen.
        FragmentBaseClass.hideKeyboard(getActivity());
    }

    /** Replaces this screen by fragment under tag, on the back stack, as the side menu does. */
    private void openScreen(Fragment fragment, String tag) {
        // Recorded before the transaction, so currentFragment names the new screen even before the
        // commit runs.
        currentFragment = fragment;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Replaces whatever is in base_layout, with tag so the screen can be found by it later.
        transaction.replace(R.id.base_layout, fragment, tag);
        // Back then returns to this screen; commit is asynchronous and runs on the main thread
        // later.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /** Empties the whole back stack, as the side menu does before its search screens. */
    private void popToTop() {
        // POP_BACK_STACK_INCLUSIVE with a null name pops every entry; the count check avoids a
        // call when the stack is empty.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private FragmentBaseClass baseActivity() {
        // Precondition: the host activity is a FragmentBaseClass, or the cast throws
        // ClassCastException.
        return (FragmentBaseClass) getActivity();
    }

    public void showSymptomsSearch() {
        // Clears the back stack, resets the selection state under the given code, pushes the title
        // and only then opens the screen, so the title is on top when the screen reads it.
        popToTop();
        SelectionStackHelper.clearSelectionArguments(2097152);
        isSymptomsOpen = true;
        navigationStack.addFirst("Search By Symptoms");
        openScreen(new SymptomSearchFragment(), "SymptomsSearchFilter");
    }

    /** Opens the search dialog of "Perform Search". */
    public void showDiagnosisSearch() {
        FragmentBaseClass base = baseActivity();
        // This dialog does not clear the back stack; it uses the same selection code as the point
        // search dialog.
        SelectionStackHelper.clearSelectionArguments(1048576);
        navigationStack.addFirst("Perform Search");
        // Depth and returnToHome tell the activity where to go when the search dialog ends.
        base.navigationDepth = 2;
        base.returnToHome = true;
        // Must come before databaseAccess is read for the capitalise and autocorrect options.
        base.openDatabase();
        // The dialog opens with the current match mode and the last search text, so it shows the
        // previous choices.
        DialogFragment searchDialog = SearchDialogFragment.newInstance("Search Dialog", andMode, searchText,
                base.databaseAccess.capitalizeSearch(), base.databaseAccess.autoCorrectSearch());
        ((SearchDialogFragment) searchDialog).setListener(base.menuListener);
        searchDialog.show(getFragmentManager().beginTransaction(), "dialog");
    }

    public void showSpecificFieldSearch() {
        popToTop();
        // The same code is cleared and then pushed, so this screen starts from an empty saved
        // selection.
        SelectionStackHelper.clearSelectionArguments(4194304);
        navigationStack.addFirst("Search Specific Field");
        SelectionStackHelper.pushSelectionArguments(4194304);
        openScreen(new SearchSpecificFragment(), "SearchSpecificField");
    }

    public void showPointSearchDialog() {
        FragmentBaseClass base = baseActivity();
        SelectionStackHelper.clearSelectionArguments(1048576);
        navigationStack.addFirst("Search Specific Point");
        // Same steps as the diagnosis search dialog, with depth 4 and the point search dialog.
        base.navigationDepth = 4;
        base.returnToHome = true;
        base.openDatabase();
        DialogFragment searchDialog = PointSearchDialog.newInstance("Enter Point Name/Identifier",
                base.databaseAccess.capitalizeSearch(), base.databaseAccess.autoCorrectSearch());
        ((PointSearchDialog) searchDialog).setDismissListener(base.menuListener);
        searchDialog.show(getFragmentManager().beginTransaction(), "dialog");
    }

    public void openPreviousSearch() {
        popToTop();
        SelectionStackHelper.clearSelectionArguments(536870912);
        // Selects every row whose id is not negative, i.e. the whole search history.
        whereFilter = " _id >= 0";
        navigationStack.addFirst("Previous Searches");
        SelectionStackHelper.pushSelectionArguments(536870912);
        openScreen(new PreviousSearchFragment(), "PreviousSearch");
    }

    public void openFavoritesToUse() {
        navigationStack.addFirst("Use Favorite Lists");
        // No popToTop here: favorites open on top of the current back stack.
        SelectionStackHelper.pushSelectionArguments(Integer.MIN_VALUE);
        openScreen(new FavoritesFragment(), "FavoritesToUse");
    }

    public void openQuizIntro() {
        if (lastTapIndex == -1) {
            navigationStack.addFirst("Quiz Yourself");
            SelectionStackHelper.pushSelectionArguments(67108864);
            openScreen(new QuizIntroFragment(), "QuizIntroduction");
        } else {
            Toast toast = Toast.makeText(getActivity(), "Quiz Yourself is currently running!", Toast.LENGTH_LONG);
            // The toast's default offsets are halved to bring it nearer the centre of the screen.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }
    }

    public void openSettings() {
        navigationStack.addFirst("Configuration Settings");
        // Limits the settings screen to the row with id 1.
        whereFilter = " _id = 1";
        SelectionStackHelper.pushSelectionArguments(268435456);
        openScreen(new SettingsFragment(), "SettingsData");
    }

    /** Materia medica overview. */
    public void openMateriaMedica() {
        navigationStack.addFirst(getString(R.string.materiamedica));
        openScreen(new MateriaMedicaFragment(), "MateriaMedica");
    }

    /** Diagnosis overview. */
    public void openDiagnosis() {
        navigationStack.addFirst("Diagnosis");
        openScreen(new CategoryListFragment(), "Diagnosis");
    }

    /** Detailed points overview. */
    public void openPoints() {
        navigationStack.addFirst(getString(R.string.detailedpoints));
        openScreen(new BrowseFragment(), "DetailedPoints");
    }

    /** Shows favorites or hides them again, when any are defined; stored in every favorites setting. */
    public void toggleFavorites() {
        // hasActiveFavorites is the value updateActiveFavorites last computed.
        if (hasActiveFavorites) {
            // Makes sure there is an open connection and a fresh appSettings before writing.
            initDatabaseManager();
            favoritesShown = !favoritesShown;
            // The one new value is written into each of the six favorites settings, so they stay
            // the same.
            appSettings.setFavoritesShown(favoritesShown, database);
            appSettings.setPointFavoritesShown(favoritesShown, database);
            appSettings.setHerbFavoritesShown(favoritesShown, database);
            appSettings.setFormulaFavoritesShown(favoritesShown, database);
            appSettings.setDiagnosisFavoritesShown(favoritesShown, database);
            appSettings.setZangfuFavoritesShown(favoritesShown, database);
        } else {
            // No favorite list is defined: the flag is left as it is and an information dialog
            // explains why.
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setTitle("Show Favorites");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.show_favorites_not_defined));
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new InfoDialogListener(this));
            dialog.show();
        }
    }

    /** Switches between all detail fields and the usable ones, and tells the screens. */
    public void toggleFieldDisplay() {
        fieldsPartial = !fieldsPartial;
        // Subscribers receive a NamedCount named "UsableFieldChanged" with count 0 and redraw
        // their detail fields.
        EventBus.getDefault().post(new NamedCount("UsableFieldChanged", 0));
    }

    /** Switches the search between whole words and parts of words. */
    public void toggleSearchMode() {
        // The next search reads the new value through areaCondition; searches already run are not
        // changed.
        wholeWordsChecked = !wholeWordsChecked;
    }

    /** The shopping cart: FragmentBaseClass checks purchasing and the network first. */
    public void performActivityAction(androidx.fragment.app.FragmentActivity activity) {
        // Pushes the title before the check, so it is on the stack whatever doCheck decides.
        navigationStack.addFirst("Shopping Cart");
        ((FragmentBaseClass) activity).doCheck(activity);
    }

    /** Title of the screen on top of navigationStack, or null when it is empty. */
    public static String buildPath() {
        return navigationStack.peekFirst();
    }

    public static boolean checkPermissions(androidx.fragment.app.FragmentActivity activity) {
        return hasStoragePermission(activity);
    }

    public static boolean checkStoragePermission(androidx.fragment.app.FragmentActivity activity) {
        return hasStoragePermission(activity);
    }

    /** Forgets the values cached for the last detail and list screens. */
    public static void clearCachedValues() {
        // Clears the values cached by the last detail and list screens; the next such screen must
        // build them again.
        cachedAppPath = null;
        cachedUserPath = null;
        cachedOutput = null;
        cachedDiseaseName = null;
        cachedDiseaseDetail = null;
        cachedEntryIndex = 0;
        cachedIds.clear();
    }

    /** Title of the screen on top of navigationStack, or null when it is empty. */
    public static String configurePlatform() {
        return navigationStack.peekFirst();
    }

    /** Title of the screen on top of navigationStack, or null when it is empty. */
    public static String currentTitle() {
        return navigationStack.peekFirst();
    }

    public static boolean hasStoragePermission(androidx.fragment.app.FragmentActivity activity) {
        // ContextCompat gives the answer on every platform level; on levels without runtime
        // permissions a permission in the manifest counts as granted.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Title of the screen on top of navigationStack, or null when it is empty. */
    public static String peekPath() {
        return navigationStack.peekFirst();
    }

    // ---- The search engine -------------------------------------------------------------------
    // A search runs over the searchable fields of every discipline (the settings' *Search columns
    // choose them) and leaves the ids of the hits in the id lists SearchResultsFragment counts.
    // The lists that open from the results build their own queries from the same selection
    // (buildSelection) and conditions (buildWhereClause; buildSelectColumns with buildSearchClause
    // for Lazy Match). andMode: 0 Match Any (any term in any field), 1 Match All (all terms in one
    // field), 2 Lazy Match (all terms, each in any field). filterTung (Search Specific Point) and
    // filterFormula (Search By Symptoms) take the text as one phrase; filterTung looks in the fields
    // that hold names only. dedupeJoin (Search Specific Field) looks in field lastOffset of category
    // lastPosition, or with filterPoints each of keywords in its field of matchedIds.

    /** Selected columns are joined with a comma; a comma inside a column expression is kept as @@@. */
    private static final String COMMA_MARK = "@@@";
    /** Characters that end a word for a whole-word match, besides spaces. */
    private static final String[] WORD_BREAKS = {",", ";", ".", ":", "(", ")", "/", "-"};

    /** One discipline the search covers: its tables, its searchable fields and the id list of its hits. */
    private static final class SearchArea {
        /**
         * Category number shared with Search Specific Field; several areas can share one, e.g. the
         * three diagnosis areas all use 1.
         */
        final int category;
        final String label;
        /**
         * Table name without a schema; addHits prefixes "main." or "userDB.".
         */
        final String table;
        /**
         * Join text appended straight after the main table in the FROM clause; empty when none is
         * needed.
         */
        final String mainJoins;
        final String userJoins;
        /**
         * Extra condition ANDed after the search condition on the main table; null means none.
         */
        final String mainFilter;
        final String userFilter;
        /**
         * Main and user column arrays are matched by index; a checked index is used only when both
         * arrays have a non-blank entry there.
         */
        final String[] mainColumns;
        final String[] userColumns;
        /**
         * Per-column flags marking the name columns; a phrase search looks only in flagged columns
         * when any of the selected ones is flagged.
         */
        final boolean[] nameFlags;
        /**
         * Comma list of column indexes from the settings, e.g. "0,1,4", choosing which fields are
         * searched.
         */
        final String checked;
        /**
         * One of the static hit lists; search adds to it, and resetSelections must empty it first.
         */
        final ArrayList<Integer> hits;

        SearchArea(int category, String label, String table, String mainJoins, String userJoins, String mainFilter,
                   String userFilter, String[] mainColumns, String[] userColumns, boolean[] nameFlags, String checked,
                   ArrayList<Integer> hits) {
            this.category = category;
            this.label = label;
            this.table = table;
            this.mainJoins = mainJoins;
            this.userJoins = userJoins;
            this.mainFilter = mainFilter;
            this.userFilter = userFilter;
            this.mainColumns = mainColumns;
            this.userColumns = userColumns;
            this.nameFlags = nameFlags;
            this.checked = checked;
            this.hits = hits;
        }
    }

    /** The disciplines in the order of Search Specific Field's categories (0 auricular ... 12 wrist-ankle). */
    private static ArrayList<SearchArea> searchAreas(AppSettings settings) {
        ArrayList<SearchArea> areas = new ArrayList<>();
        // Each use completes the join with its key, e.g. toneMarks + "pid =
        // main.pointslocation._id" gives " LEFT JOIN main.tonemarks ON main.tonemarks.pid =
        // main.pointslocation._id".
        String toneMarks = " LEFT JOIN main.tonemarks ON main.tonemarks.";
        areas.add(new SearchArea(0, "Auricular", "auricular", "", "", null, null, AuricularQueries.getMainColumnPaths(),
                AuricularQueries.getUserColumnPaths(), AuricularQueries.getColumnFlags(), settings.getAuricularChecked(),
                auricularIds));
        // The three diagnosis areas share the table and category and are split by pathtype; index
        // i pairs a pathtype, a label and a hit list, e.g. i = 1 gives pathtype 1, "Four Levels"
        // and categoryIds.
        int[] pathTypes = {0, 1, 3};
        String[] diagnosisLabels = {"Patterns by Internal Organs", "Four Levels", "Residual Pathogenic"};
        List<ArrayList<Integer>> diagnosisHits = Arrays.asList(formulaIds, categoryIds, individualIds);
        for (int i = 0; i < pathTypes.length; i++) {
            areas.add(new SearchArea(1, diagnosisLabels[i], "zangfupathology", "", "",
                    "main.zangfupathology.pathtype=" + pathTypes[i], "userDB.zangfupathology.pathtype=" + pathTypes[i],
                    ZangfuPathologyQueries.getMainColumnNames(), ZangfuPathologyQueries.getUserColumnNames(),
                    ZangfuPathologyQueries.getDisplayFlags(), settings.getDiagnosisChecked(),
                    diagnosisHits.get(i)));
        }
        areas.add(new SearchArea(2, "Foods", "tcmnutrition", "", "", null, null, NutritionQueries.getMainColumns(),
                NutritionQueries.getUserColumns(), NutritionQueries.getEmptyFlags(), settings.getNutritionChecked(), foodIds));
        // Only the main half has a filter; the user half searches every formula row.
        areas.add(new SearchArea(3, "Formulas", "formulas",
                toneMarks + "fid = main.formulas._id LEFT JOIN main.fcategory ON main.fcategory._id = main.formulas.fcategory"
                        + " LEFT JOIN main.origin ON main.origin._id = main.formulas.origin_id"
                        + " LEFT JOIN main.otonemarks ON main.otonemarks.oid = main.origin._id",
                toneMarks + "fid = userDB.formulas._id", "main.formulas.useiPhone=1", null,
                FormulaQueries.getMainColumnExpressions(), FormulaQueries.getUserColumnExpressions(),
                FormulaQueries.getRequiredFieldFlags(), settings.getFormulaChecked(), formulaListIds));
        areas.add(new SearchArea(4, "Herbs", "materiamedica",
                toneMarks + "mid = main.materiamedica._id LEFT JOIN main.mmcategory ON main.mmcategory._id = main.materiamedica.mmcategory",
                toneMarks + "mid = userDB.materiamedica._id", null, null, MateriaMedicaQueries.mainSearchColumns(),
                MateriaMedicaQueries.userSearchColumns(), MateriaMedicaQueries.booleanFlags(), settings.getHerbChecked(), herbIds));
        // The user half joins the main tonemarks table too, keyed on the user row's _id.
        areas.add(new SearchArea(5, "Points", "pointslocation", toneMarks + "pid = main.pointslocation._id",
                toneMarks + "pid = userDB.pointslocation._id", null, null, PointQueries.mainSearchColumns(),
                PointQueries.userSearchColumns(), PointQueries.getFieldFlags(), settings.getPointChecked(), pointIds));
        areas.add(new SearchArea(6, "Pulse Diagnosis", "pulsediag", toneMarks + "pdid = main.pulsediag._id",
                toneMarks + "pdid = userDB.pulsediag._id", null, null, PulseDiagRepository.getMainQualifiedColumns(),
                PulseDiagRepository.getUserQualifiedColumns(), PulseDiagRepository.getColumnFlags(),
                settings.getPulseDiagChecked(), pulseDiagIds));
        // The scalp hits go into shoppingCartIds.
        areas.add(new SearchArea(7, "Scalp Acupuncture", "scalp", "", "", null, null, ScalpQueries.mainFieldNames(),
                ScalpQueries.userFieldNames(), ScalpQueries.getDefaultFlags(), settings.getScalpChecked(), shoppingCartIds));
        areas.add(new SearchArea(8, "Six Stages", "sixchannels", "", "", null, null, SixChannelsQueries.mainColumnNames(),
                SixChannelsQueries.userColumnNames(), SixChannelsQueries.requiredFlags(), settings.getSixstageChecked(),
                sixStagesIds));
        // Both tongue areas are category 9 and split the table by source; this one keeps only CAM
        // rows.
        areas.add(new SearchArea(9, "CAM Tongue Diagnosis", "tongue", "", "", "main.tongue.source='CAM'",
                "userDB.tongue.source='CAM'", TongueQueries.getMainColumnNames(), TongueQueries.getUserColumnNames(),
                TongueQueries.getColumnFlags(), settings.getTongueChecked(), camTongueIds));
        // IFNULL puts rows with a NULL source in this area: a plain NULL <> 'CAM' yields NULL,
        // which would leave them in neither area.
        areas.add(new SearchArea(9, "Maciocia Tongue Diagnosis", "tongue", "", "", "IFNULL(main.tongue.source,'')<>'CAM'",
                "IFNULL(userDB.tongue.source,'')<>'CAM'", TongueQueries.getMainColumnNames(),
                TongueQueries.getUserColumnNames(), TongueQueries.getColumnFlags(), settings.getTongueChecked(),
                maciociaTongueIds));
        // This area's user columns come from TungData.getFieldKeys, not from a user-column getter.
        areas.add(new SearchArea(10, "Master Tung", "mastertung", toneMarks + "tid = main.mastertung._id",
                toneMarks + "tid = userDB.mastertung._id", null, null, TungData.getFieldNames(), TungData.getFieldKeys(),
                TungData.getFieldFlags(), settings.getTungChecked(), masterTungIds));
        areas.add(new SearchArea(11, "Treatment Protocols", "txprotocol", "", "", null, null,
                TxProtocolQueries.mainColumnNames(), TxProtocolQueries.userColumnNames(), TxProtocolQueries.multiValuedFlags(),
                settings.getTxprotocolChecked(), txProtocolIds));
        areas.add(new SearchArea(12, "Wrist-Ankle", "waa", "", "", null, null, WristAnkleQueries.mainColumnNames(),
                WristAnkleQueries.userColumnNames(), WristAnkleQueries.unsetColumnFlags(), settings.getWristankleChecked(),
                wristAnkleIds));
        return areas;
    }

    /**
     * Searches every discipline for text and leaves the ids of the hits in the id lists that
     * SearchResultsFragment shows; with saveSearch the search is kept in userDB.searches.
     *
     * @return the number of records found
     */
    public static int search(String text, boolean saveSearch, Context context) {
        // Empties the hit lists first, because each area adds its ids to its list instead of
        // replacing it.
        resetSelections();
        // Stores the cleaned text; areaCondition reads searchText for every area.
        searchText = AppUtils.cleanSearchText(text);
        // After searchText is set, since it copies that value.
        syncSearchOptions();
        DatabaseManager manager = DatabaseManager.getInstance(context);
        // Every open is balanced by closeDatabase in the finally block, even if a step throws.
        SQLiteDatabase db = manager.openDatabase(context);
        int total = 0;
        try {
            AppSettings settings = new AppSettings();
            // The settings supply each area's checked columns through searchAreas.
            settings.setDatabase(db);
            boolean anyField = false;
            ArrayList<SearchArea> areas = searchAreas(settings);
            for (SearchArea area : areas) {
                // A dedupeJoin search skips every area outside the chosen category; e.g.
                // lastPosition 9 keeps both tongue areas.
                if (dedupeJoin && area.category != lastPosition) {
                    continue;
                }
                // Collects the ids of both halves without duplicates, in first-seen order: main 3,
                // 7 and user 7, 12 give 3, 7, 12, which adds 3 to total.
                LinkedHashSet<Integer> ids = new LinkedHashSet<>();
                // Main before user, so main ids come first in the list.
                anyField |= addHits(area, false, db, ids);
                anyField |= addHits(area, true, db, ids);
                area.hits.addAll(ids);
                total += ids.size();
            }
            if (!anyField) {
                // No half of any area had a field to search, so a later check can tell "nothing
                // searchable" (-1) from "no hits" (0).
                selectionCount = -1;
            }
            // Runs after the hit lists are filled, since it skips areas without hits and some
            // queries list the hit ids.
            keepListQueries(areas, db, settings);
            if (saveSearch) {
                // Stores the text together with the options that shaped the search.
                SearchHistory.addSearch(searchText, andMode, dedupeJoin, filterTung, lastPosition, lastOffset,
                        wholeWordsChecked, db);
            }
        } finally {
            manager.closeDatabase();
        }
        // Set after the connection is closed; the empty-result alert may be shown again for this
        // search.
        pendingSave = true;
        emptyAlertShown = false;
        return total;
    }

    /** Adds the ids of one half (main or the user's records) of an area; false when it has no field to search. */
    private static boolean addHits(SearchArea area, boolean user, SQLiteDatabase db, LinkedHashSet<Integer> ids) {
        ArrayList<String> args = new ArrayList<>();
        // Passing args makes the search terms bound parameters of this query instead of literals
        // in the SQL.
        String condition = areaCondition(area, user, args);
        if (condition == null) {
            // false tells search that this half had no field, so it does not count towards
            // anyField.
            return false;
        }
        String table = (user ? "userDB." : "main.") + area.table;
        String filter = user ? area.userFilter : area.mainFilter;
        // For the user half of Points this reads "SELECT DISTINCT userDB.pointslocation._id FROM
        // userDB.pointslocation LEFT JOIN main.tonemarks ON ... WHERE (condition)", with no filter
        // added.
        String sql = "SELECT DISTINCT " + table + "._id FROM " + table + (user ? area.userJoins : area.mainJoins)
                + " WHERE (" + condition + ")" + (filter != null ? " AND " + filter : "");
        Cursor cursor = null;
        try {
            // The bound values are the LIKE patterns that likeTest added to args, in the order of
            // the ? marks.
            cursor = db.rawQuery(sql, args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        } catch (SQLException e) {
            // A failing query is logged and the ids read so far are kept; the half still counts as
            // having a field.
            DatabaseHelper.logSqlException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * The search condition on one half of an area, or null when it has no field to search. With
     * args the user's terms go into args as bound values, else into the SQL as quoted literals.
     */
    private static String areaCondition(SearchArea area, boolean user, ArrayList<String> args) {
        String[] columns = user ? area.userColumns : area.mainColumns;
        // A point-name search always matches whole words, whatever the user chose.
        boolean whole = wholeWordsChecked || filterTung;
        if (dedupeJoin) {
            // Each keyword is tested in its paired column; if any paired index has no column in
            // this half, the whole half returns null and is not searched.
            if (filterPoints && keywords.size() > 0) {
                StringBuilder condition = new StringBuilder();
                for (int i = 0; i < keywords.size() && i < matchedIds.size(); i++) {
                    String column = columnAt(columns, matchedIds.get(i));
                    if (column == null) {
                        return null;
                    }
                    if (condition.length() > 0) {
                        // Match Any joins the pairs with OR and every other mode with AND; e.g.
                        // keywords a, b with matchedIds 2, 5 in mode 1 give (a in column 2) AND (b
                        // in column 5).
                        condition.append(andMode == 0 ? " OR " : " AND ");
                    }
                    // Name flags are null and phrase is false here, so each keyword is split into
                    // words and matched by andMode within its column.
                    condition.append('(').append(termCondition(keywords.get(i), markCommas(column), null, whole, false, args))
                            .append(')');
                }
                return condition.toString();
            }
            // A single field: the column at lastOffset, with the text as a phrase when filterTung
            // or filterFormula is set.
            String column = columnAt(columns, lastOffset);
            return column == null ? null : termCondition(searchText, markCommas(column), null, whole,
                    filterTung || filterFormula, args);
        }
        String checked = area.checked;
        boolean[] nameFlags = area.nameFlags;
        // For Points (5) the name, English name and number fields are 0, 2 and 12; for category 10
        // they are 0, 1 and 2.
        if (filterTung && (area.category == 5 || area.category == 10)) {
            // A point by its name, English name or number, the fields the Points and Master Tung
            // lists look in when they open from these results (SearchResultsFragment).
            checked = area.category == 5 ? "0,2,12" : "0,1,2";
            // With no flags every column counts as unflagged, so the phrase is looked for in all
            // three fixed columns.
            nameFlags = null;
        }
        // Only indexes that both column arrays can serve are kept, so the main and user conditions
        // test the same fields.
        String[] selection = selectColumns(checked, area.mainColumns, area.userColumns);
        String fields = user ? selection[1] : selection[0];
        // An empty choice in the settings means this half is not searched.
        if (fields.length() == 0) {
            return null;
        }
        // Flags are passed only for a point-name search; a filterFormula phrase gets no flags and
        // is looked for in every selected column.
        return termCondition(searchText, fields, filterTung ? selectedFlags(checked, area.mainColumns, area.userColumns,
                nameFlags) : null, whole, filterTung || filterFormula, args);
    }

    /** The list query each list reads when it opens from the results (SearchResultsFragment hands it on). */
    private static void keepListQueries(ArrayList<SearchArea> areas, SQLiteDatabase db, AppSettings settings) {
        for (SearchArea area : areas) {
            // Areas without hits keep the null that resetSelections gave their query field.
            if (area.hits.isEmpty()) {
                continue;
            }
            // A null args list puts the terms in as quoted literals, because the stored query is
            // run later without bound values.
            String main = areaCondition(area, false, null);
            String user = areaCondition(area, true, null);
            // A half with no field becomes "0", a condition that is always false, so only the
            // other half yields rows.
            main = main == null ? "0" : main;
            user = user == null ? "0" : user;
            // Dispatches on the label, not the category, because the three diagnosis areas share
            // one category; the tongue and pulse areas keep no query here.
            switch (area.label) {
                case "Herbs":
                    // herbPinyin is also the organ patterns list's query, so the herb list's own is set.
                    patientComplaint = MateriaMedicaQueries.buildSearchQueryWithOptions(main, user, "pinyin", db, settings);
                    break;
                case "Formulas":
                    formulaNotes = FormulaQueries.buildSearchQuery(main, user, "pinyin", db, settings);
                    break;
                case "Points":
                    diseaseTreatment = PointQueries.buildSearchQuery(main, user, db, settings);
                    break;
                case "Master Tung":
                    menuLabel = TungData.buildSearchQuery(main, user, db, settings);
                    break;
                case "Auricular":
                    pointName = AuricularQueries.buildSearchQuery(main, user, db, settings);
                    break;
                case "Patterns by Internal Organs":
                    herbTaste = ZangfuPathologyQueries.buildSearchQuery(0, main, user, db, settings);
                    // herbPinyin is set to the same text, so both names hold the organ patterns
                    // query.
                    herbPinyin = herbTaste;
                    break;
                case "Four Levels":
                    herbMeridian = ZangfuPathologyQueries.buildSearchQuery(1, main, user, db, settings);
                    break;
                case "Residual Pathogenic":
                    herbCategory = ZangfuPathologyQueries.buildSearchQuery(3, main, user, db, settings);
                    break;
                case "Six Stages":
                    tagValueB = SixChannelsQueries.buildSearchQuery(main, user);
                    break;
                case "Treatment Protocols":
                    // These queries select by the hit ids instead of the search condition, e.g.
                    // hits 4, 9, 15 give "... WHERE _id IN (4,9,15)".
                    queryText = "SELECT * FROM (" + TxProtocolQueries.buildCombinedQuery(settings) + ") WHERE _id IN ("
                            + TextUtils.join(",", area.hits) + ")";
                    break;
                case "Foods":
                    acupunctureCode = "SELECT * FROM (" + NutritionQueries.buildOrderedUnionQuery(db, settings)
                            + ") WHERE _id IN (" + TextUtils.join(",", area.hits) + ")";
                    break;
                case "Scalp Acupuncture":
                    cachedOutput = "SELECT * FROM (" + ScalpQueries.buildUserSelectUnion(db, settings) + ") WHERE _id IN ("
                            + TextUtils.join(",", area.hits) + ")";
                    break;
                case "Wrist-Ankle":
                    sortLabel = "SELECT * FROM (" + WristAnkleQueries.mainUnionUserQuery() + ") WHERE _id IN ("
                            + TextUtils.join(",", area.hits) + ")";
                    break;
                default:
            }
        }
    }

    /** Copies the search options into the names the list screens read them by. */
    private static void syncSearchOptions() {
        // Each value goes under every name some list screen reads it by: e.g. andMode 2 sets
        // searchMode and selectionCategory to 2.
        searchPhrase = searchText;
        searchMode = andMode;
        selectionCategory = andMode;
        wholeWord = wholeWordsChecked;
        searchWholeWords = wholeWordsChecked;
        searchMatchMode = wholeWordsChecked;
        searchOption = wholeWordsChecked;
        searchFlags = filterTung;
        multiLanguageSearch = filterTung;
        multiFieldSearch = filterTung;
        searchScope = filterTung;
    }

    /** Empties the hits of the last search and the list queries kept for them. */
    public static void resetSelections() {
        // The 16 lists are the hit lists of the 16 areas that searchAreas builds, so a new search
        // starts from empty lists.
        for (ArrayList<Integer> hits : Arrays.asList(auricularIds, formulaIds, categoryIds, individualIds, foodIds,
                formulaListIds, herbIds, pointIds, pulseDiagIds, shoppingCartIds, sixStagesIds, camTongueIds,
                maciociaTongueIds, masterTungIds, txProtocolIds, wristAnkleIds)) {
            hits.clear();
        }
        // A later search can set this to -1, so it starts again from 0.
        selectionCount = 0;
        // Drops the list queries kept by keepListQueries, plus further query and selection fields,
        // so no list opens with the previous search.
        herbPinyin = null;
        formulaNotes = null;
        diseaseTreatment = null;
        menuLabel = null;
        pointName = null;
        herbTaste = null;
        herbMeridian = null;
        herbCategory = null;
        tagValueB = null;
        queryText = null;
        sortLabel = null;
        acupunctureCode = null;
        cachedOutput = null;
        patientComplaint = null;
        formulaSource = null;
        diseaseCause = null;
        menuKey = null;
        lastFormulaName = null;
        organPatternSelection = null;
        herbLatin = null;
        residualSelection = null;
        tagValueA = null;
        queryValue = null;
        sortOrder = null;
    }

    /**
     * Chooses the searchable columns of a list: the entries of mainColumns and userColumns at the
     * indexes in checked (a settings' *Search column, e.g. "0,1,4"). Sets selectedNames2 and
     * selectedLabels (the columns joined by commas) and selectedChecks (their name flags).
     */
    public static void buildSelection(String checked, String[] mainColumns, String[] userColumns, Object flags,
                                      SQLiteDatabase db) {
        // For example, checked "0,2" with columns a, b, c gives "a,c" in each of the main fields
        // and the matching user text in the user fields.
        String[] selection = selectColumns(checked, mainColumns, userColumns);
        selectedNames2 = selection[0];
        mainSearchColumns = selection[0];
        mainSearchFields = selection[0];
        selectedLabels = selection[1];
        userSearchColumns = selection[1];
        userSearchFields = selection[1];
        auxSearchFields = selection[1];
        // A flags argument that is not a boolean array counts as no flags, which makes every
        // selected flag false.
        selectedChecks = selectedFlags(checked, mainColumns, userColumns, flags instanceof boolean[] ? (boolean[]) flags : null);
        searchFields = selectedChecks;
    }

    private static String[] selectColumns(String checked, String[] mainColumns, String[] userColumns) {
        StringBuilder main = new StringBuilder();
        StringBuilder user = new StringBuilder();
        // The indexes come from checkedIndexes, so both arrays have a column at each one; commas
        // inside a column are marked so that the later split on commas keeps it whole.
        for (int index : checkedIndexes(checked, mainColumns, userColumns)) {
            // The leading-comma test keeps separators between columns only, e.g. "a,c" and never
            // ",a,c".
            main.append(main.length() > 0 ? "," : "").append(markCommas(mainColumns[index]));
            user.append(user.length() > 0 ? "," : "").append(markCommas(userColumns[index]));
        }
        return new String[]{main.toString(), user.toString()};
    }

    private static boolean[] selectedFlags(String checked, String[] mainColumns, String[] userColumns, boolean[] flags) {
        ArrayList<Integer> indexes = checkedIndexes(checked, mainColumns, userColumns);
        boolean[] selected = new boolean[indexes.size()];
        for (int i = 0; i < selected.length; i++) {
            // A missing array or an index past its end gives false, so a short flags array never
            // throws.
            selected[i] = flags != null && indexes.get(i) < flags.length && flags[indexes.get(i)];
        }
        return selected;
    }

    /** The indexes in checked that name a column in both arrays. */
    private static ArrayList<Integer> checkedIndexes(String checked, String[] mainColumns, String[] userColumns) {
        ArrayList<Integer> indexes = new ArrayList<>();
        if (checked != null) {
            // Order is kept as written and duplicates dropped: "4,1,4,x,99" over five columns
            // gives 4, 1, since "x" does not parse and 99 is out of range.
            for (String part : checked.split(",")) {
                try {
                    int index = Integer.parseInt(part.trim());
                    if (columnAt(mainColumns, index) != null && columnAt(userColumns, index) != null
                            && !indexes.contains(index)) {
                        indexes.add(index);
                    }
                } catch (NumberFormatException e) {
                    // an empty selection
                }
            }
        }
        return indexes;
    }

    private static String columnAt(String[] columns, int index) {
        // Null for a missing array, an index out of range or a blank entry, so callers can treat
        // all three as "no such column".
        return columns != null && index >= 0 && index < columns.length && columns[index].trim().length() > 0
                ? columns[index] : null;
    }

    private static String markCommas(String column) {
        // "IFNULL(x,'')" becomes "IFNULL(x@@@'')", which termCondition and buildSelectColumns turn
        // back after splitting on commas.
        return column.replace(",", COMMA_MARK);
    }

    /**
     * The WHERE condition (without WHERE) that finds searchText's terms in the columns of fields
     * (joined by buildSelection), combined as andMode says. flags marks the columns that hold
     * names; with phrase the text is one term, looked for in those columns only when any is marked.
     */
    public static String buildWhereClause(String text, String fields, Object flags, boolean wholeWords, boolean phrase) {
        // Without args the terms are written into the condition as quoted literals.
        return termCondition(text, fields, flags instanceof boolean[] ? (boolean[]) flags : null, wholeWords, phrase, null);
    }

    private static String termCondition(String text, String fields, boolean[] flags, boolean wholeWords, boolean phrase,
                                        ArrayList<String> args) {
        ArrayList<String> columns = new ArrayList<>();
        // Splitting on commas is safe here, since commas inside a column were marked when fields
        // was built.
        String[] parts = fields == null ? new String[0] : fields.split(",");
        boolean anyName = false;
        // anyName reads only positions present in both flags and parts; it stays false when flags
        // is null.
        for (int i = 0; flags != null && i < flags.length && i < parts.length; i++) {
            anyName |= flags[i];
        }
        for (int i = 0; i < parts.length; i++) {
            // A phrase keeps only flagged columns when some are flagged; if none are, every
            // non-blank column is kept. anyName can be true only when flags is not null, so
            // flags.length is never read on null.
            if (parts[i].trim().length() > 0 && (!phrase || !anyName || (i < flags.length && flags[i]))) {
                columns.add(parts[i].replace(COMMA_MARK, ","));
            }
        }
        ArrayList<String> terms = searchTerms(text, phrase);
        // No column or no term gives "0", a condition that is always false, so the query finds
        // nothing instead of failing.
        if (columns.isEmpty() || terms.isEmpty()) {
            return "0";
        }
        // Match Any and Lazy Match put each term's test over the fields first, Match All puts each
        // field's test over the terms first.
        boolean fieldFirst = andMode == 1;
        String outer = andMode == 0 ? " OR " : fieldFirst ? " OR " : " AND ";
        String inner = andMode == 0 ? " OR " : fieldFirst ? " AND " : " OR ";
        StringBuilder condition = new StringBuilder();
        for (int o = 0; o < (fieldFirst ? columns.size() : terms.size()); o++) {
            condition.append(o > 0 ? outer : "").append('(');
            for (int i = 0; i < (fieldFirst ? terms.size() : columns.size()); i++) {
                // The indices are swapped by fieldFirst, so o always walks the outer group and i
                // the inner one.
                condition.append(i > 0 ? inner : "").append(likeTest(fieldFirst ? columns.get(o) : columns.get(i),
                        fieldFirst ? terms.get(i) : terms.get(o), wholeWords, args));
            }
            condition.append(')');
        }
        return condition.toString();
    }

    private static ArrayList<String> searchTerms(String text, boolean phrase) {
        ArrayList<String> terms = new ArrayList<>();
        String cleaned = AppUtils.cleanSearchText(text);
        // A phrase is the whole cleaned text as one term; empty text gives no term.
        if (phrase) {
            if (cleaned.length() > 0) {
                terms.add(cleaned);
            }
        } else {
            // Runs of whitespace and commas split the text, e.g. "yin, yang  deficiency" gives
            // yin, yang and deficiency.
            for (String term : cleaned.split("[\\s,]+")) {
                if (term.length() > 0) {
                    terms.add(term);
                }
            }
        }
        return terms;
    }

    /** column LIKE the term; a whole word stands between spaces once the punctuation is spaced out. */
    private static String likeTest(String column, String term, boolean wholeWords, ArrayList<String> args) {
        // Without whole words, the test is a plain substring match, e.g. "%lu%" also matches
        // "blue"; SQLite's LIKE ignores ASCII case.
        String target = column;
        String pattern = "%" + term + "%";
        if (wholeWords) {
            String word = term;
            for (String mark : WORD_BREAKS) {
                // Each break character becomes a space in the column and in the term, so "LU-7."
                // in a column and the term "lu-7" both become "lu 7".
                target = "REPLACE(" + target + ",'" + mark + "',' ')";
                word = word.replace(mark, " ");
            }
            // Newlines (char(10)) become spaces, and the text gets a space at each end, so a word
            // at the start or end of a field is still framed by spaces.
            target = "(' '||REPLACE(" + target + ",char(10),' ')||' ')";
            // The pattern needs a space on each side, e.g. "% lu 7 %" matches " LU 7  " but not "
            // LU 70 ".
            pattern = "% " + word.trim() + " %";
        }
        if (args != null) {
            args.add(pattern);
            return target + " LIKE ?";
        }
        // A quote in the term is doubled so the literal stays one SQL string, e.g. Chinese's
        // becomes Chinese''s.
        return target + " LIKE '" + pattern.replace("'", "''") + "'";
    }

    /** The selected columns (from buildSelection) as one text column named alias, for Lazy Match. */
    public static String buildSelectColumns(String fields, String alias) {
        StringBuilder joined = new StringBuilder();
        for (String column : (fields == null ? "" : fields).split(",")) {
            if (column.trim().length() > 0) {
                // COALESCE turns NULL into '', since in SQLite a single NULL would make the whole
                // || concatenation NULL: "pinyin,english" gives COALESCE(pinyin,'')||'
                // '||COALESCE(english,'') AS alias.
                joined.append(joined.length() > 0 ? "||' '||" : "").append("COALESCE(")
                        .append(column.replace(COMMA_MARK, ",")).append(",'')");
            }
        }
        // With no columns it yields "'' AS alias", an empty text that no term matches.
        return (joined.length() > 0 ? joined.toString() : "''") + " AS " + alias;
    }

    /** Lazy Match on the column alias (buildSelectColumns): every term in it; extra is appended as it is. */
    public static String buildSearchClause(String text, String alias, boolean wholeWords, String extra) {
        StringBuilder condition = new StringBuilder();
        // Every term must appear in the joined column, in any field; a point-name or formula
        // search takes the text as one term.
        for (String term : searchTerms(text, filterTung || filterFormula)) {
            condition.append(condition.length() > 0 ? " AND " : "").append(likeTest(alias, term, wholeWords, null));
        }
        // No terms give "(0)", which is always false; extra is appended as it is, so it must begin
        // with its own operator, e.g. " AND ...".
        return "(" + (condition.length() > 0 ? condition.toString() : "0") + ")" + (extra == null ? "" : extra);
    }
}
