/*
 * Keeps the user settings row behind a wide set of accessor names, with no logic of its own. Each
 * settings getter passes a fixed column name to an inherited helper: text for strings, flag for
 * booleans and number for ints. Each setter passes its column and value to the inherited write,
 * together with the database to write through. Loading comes first: attachDatabase or one of its
 * aliases hands the database to load, and later rereads go through refresh. refreshEntries pairs
 * its write with a refresh so that later reads see the new order. Static helpers parse
 * comma-separated id lists and keep stored indexes from going below zero.
 */
package com.drasalin.tcmaid.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * The user's settings: row 1 of userDB.settings (the columns are in assets' user database and
 * assets/settings.sql). Each screen names its settings its own way, so several names below read
 * and write the same column. A getter answers from the row as last loaded; a setter writes the
 * column at once with a bound value.
 */
public class AppSettings extends SearchParams {

  /**
   * Builds an empty holder that reads nothing by itself; attachDatabase or one of its aliases has
   * to run before the getters have a row to answer from.
   */
  public AppSettings() {
  }

  /**
   * Four interchangeable names for one step: each hands db straight to the inherited load, so
   * screens can use whichever name they call and the effect is the same.
   */
  public void attachDatabase(SQLiteDatabase db) { load(db); }
  public void init(SQLiteDatabase db) { load(db); }
  public void loadSettings(SQLiteDatabase db) { load(db); }
  public void setDatabase(SQLiteDatabase db) { load(db); }
  /**
   * Rereads through the inherited refresh, which takes no database argument, so it depends on
   * state the superclass kept from load; the three names here behave identically.
   */
  public void reloadSettings() { refresh(); }
  public void loadPointSettings() { refresh(); }
  public void updatePointSettings() { refresh(); }
  /**
   * Hands back the inherited database field as it is. The setters below do not use it, since each
   * one takes its own db argument.
   */
  public SQLiteDatabase getDatabase() { return database; }

  // Start of the licence trial (LicenseCallback) in ms; the column's default date means none yet, 0
  public long getLoadTimestamp() {
    // The stored text is trimmed before parsing, so spaces around the number do not matter: " 1500
    // " parses to 1500. Only NumberFormatException is caught, so text must return a non-null
    // string here.
    try {
      return Long.parseLong(text("initialTimeStamp").trim());
    } catch (NumberFormatException e) {
      // Text that is not a whole decimal long, such as "12.5", "abc" or a number beyond the long
      // range, throws and ends here, so every unparsable value reads as 0.
      return 0;
    }
  }

  /**
   * Saves millis through the long form of write; getLoadTimestamp parses the loaded text, so it
   * shows the new start once the row is read again.
   */
  public void setLoadTimestamp(long millis, SQLiteDatabase db) { write("initialTimeStamp", millis, db); }

  // Stores the Tung list's order and reads the row again
  public void refreshEntries(boolean reverse, SQLiteDatabase db) {
    // The write must come before refresh. In the other order refresh would reload the old
    // reverseOrder value, and isReverseOrder would keep answering with it until the next reload.
    write("reverseOrder", reverse, db);
    refresh();
  }

  // With Globals.whereFilter (" _id = 1") this selects the row; SettingsFragment reads it by column position
  public static String selectPrefix() {
    // No trailing space is added, so the filter has to begin with one; joined with " _id = 1" the
    // result is SELECT * FROM userDB.settings WHERE _id = 1. The userDB prefix needs a database
    // known by that name on the connection that runs the query.
    return "SELECT * FROM userDB.settings WHERE";
  }

  // True when the comma-separated id list holds id
  public static boolean containsId(String ids, int id) {
    // A null list holds nothing, so the answer is false before split is tried.
    if (ids == null)
      return false;
    // Each piece is trimmed and compared as text with the decimal form of id, so only whole
    // entries match. In "3, 12,7", id 12 matches through " 12", but id 1 matches nothing even
    // though "12" begins with 1. An empty string splits into one empty piece, which never matches.
    for (String s : ids.split(","))
      if (s.trim().equals(Integer.toString(id)))
        return true;
    // Reached when no piece equals id, including a list made only of commas or spaces.
    return false;
  }

  /**
   * Separate names over containsId; favorites and keys are matched in exactly the same way.
   */
  public static boolean containsFavorite(String ids, int id) { return containsId(ids, id); }
  public static boolean containsKey(String ids, int id) { return containsId(ids, id); }

  // Number of ids in a comma-separated list; an empty list has none
  public static int countFavorites(String ids) {
    // Counts only pieces that are non-blank after trimming, so "3,,7, " gives 2, and null or ""
    // gives 0. Duplicates are not merged, so "5,5" counts as 2.
    int count = 0;
    if (ids != null)
      for (String s : ids.split(","))
        if (s.trim().length() > 0)
          count++;
    return count;
  }

  // English and Chinese, and Korean when that column is shown
  public static int countLanguages(int korean) { return korean != 0 ? 3 : 2; }

  // Display modes are stored as small indexes; these keep them in range for the lists
  public static int getLanguageIndex(int language) { return Math.max(0, language); }
  /**
   * Like getLanguageIndex, these clamp only from below: -1 becomes 0 and 4 stays 4. No upper bound
   * is applied, so an index past the end of a list's choices passes through and the caller has to
   * check it.
   */
  public static int languageIdFor(int language) { return Math.max(0, language); }
  public static int languageIndex(int language) { return Math.max(0, language); }
  /**
   * Keys are clamped the same way, so a key of -3 and a key of 0 both come out as 0 and can no
   * longer be told apart.
   */
  public static int toCategoryIndex(int key) { return Math.max(0, key); }
  public static int toDisplayMode(int mode) { return Math.max(0, mode); }
  /**
   * toSortMode and toSortType share the clamp, so a sortMode value gives the same result through
   * either one.
   */
  public static int toSortMode(int mode) { return Math.max(0, mode); }
  public static int toSortType(int mode) { return Math.max(0, mode); }

  /**
   * Trims and then parses, so " 2 " gives 2. Text such as "two", or a value past int range such as
   * "3000000000", throws and the catch turns it into 0. A null option fails at trim, which the
   * catch does not cover.
   */
  public static int parseSortOption(String option) {
    try {
      return Integer.parseInt(option.trim());
    } catch (NumberFormatException e) {
      // 0 is also the fallback, so an unparsable option cannot be told apart from a stored sort
      // mode of 0. The output of getSortString, String.valueOf of sortMode, parses back to the
      // same int.
      return 0;
    }
  }

  /**
   * Each getter below passes a literal column name to flag, number or text and returns the result
   * unchanged. Many differently named getters share one column, so changing what a column means
   * changes every alias. Nothing here checks that a column name exists in the table.
   */
  public boolean allPointsOn() { return flag("displayAllAdjacent"); }
  public boolean allowsCaps() { return flag("editCap"); }
  public boolean allowsQuickAdd() { return flag("allowQuickAdd"); }
  /**
   * allowsSuggestions, autoCorrect, autoCorrectSearch and the other correction getters further
   * down all read the correction column that setCorrection writes.
   */
  public boolean allowsSuggestions() { return flag("correction"); }
  public boolean areMeridiansOn() { return flag("showAdjacentPointMeridians"); }
  public String auriculotherapyUsableFields() { return text("usableAuricular"); }
  public boolean autoCorrect() { return flag("correction"); }
  public boolean autoCorrectSearch() { return flag("correction"); }
  /**
   * canEditCategory, canEditPoints, getCategoryDialogSetting and getCategoryDialogStyle share
   * allowQuickAdd with allowsQuickAdd, so setAllowQuickAdd changes all of them at once.
   */
  public boolean canEditCategory() { return flag("allowQuickAdd"); }
  public boolean canEditPoints() { return flag("allowQuickAdd"); }
  public boolean capitalizeSearch() { return flag("editCap"); }
  public boolean capitalizeSentences() { return flag("editCap"); }
  /**
   * The five herb colours are indexed by temperature from cold to hot: colorCat0 reads coldherbs
   * and colorCat4 reads hotherbs. getColorLevel0 to getColorLevel4 and the five set*HerbColor
   * setters use the same columns.
   */
  public int colorCat0() { return number("coldherbs"); }
  public int colorCat1() { return number("coolherbs"); }
  public int colorCat2() { return number("neutralherbs"); }
  public int colorCat3() { return number("warmherbs"); }
  public int colorCat4() { return number("hotherbs"); }
  public String diagnosisUsableFields() { return text("usableDiagnosis"); }
  public String dietUsableFields() { return text("usableTcmNutrition"); }
  /**
   * These return the raw comma-separated id text that containsId and countFavorites expect;
   * favoriteFormulaIds and getFavoriteIds read the same column.
   */
  public String favoriteFormulaIds() { return text("favoriteFormulas"); }
  public String favoriteHerbIds() { return text("favoriteHerbs"); }
  public boolean favoritesEnabled() { return flag("useFavorites"); }
  /**
   * The NCCAOM and CAB flags are kept separately for formulas and herbs. formulaNccaomOnly reads
   * showNCCAOMFormulas, not the herb column, so each list keeps its own choice.
   */
  public boolean formulaNccaomOnly() { return flag("showNCCAOMFormulas"); }
  public boolean formulaStateBoardOnly() { return flag("showCABFormulas"); }
  public String formulaUsableFields() { return text("usableFormulas"); }
  public String getAuricularChecked() { return text("auricularSearch"); }
  public String getAuricularFavorites() { return text("favoriteAuricular"); }
  public String getAuricularFields() { return text("usableAuricular"); }
  public String getAuricularSelection() { return text("usableAuricular"); }
  public boolean getCabFormulasFlag() { return flag("showCABFormulas"); }
  public boolean getCabHerbsFlag() { return flag("showCABHerbs"); }
  public boolean getCategoryDialogSetting() { return flag("allowQuickAdd"); }
  public boolean getCategoryDialogStyle() { return flag("allowQuickAdd"); }
  /**
   * getChineseDisplay reads showPointChineseCharInList as a number, while isPointsChineseEnabled
   * reads the same column as a flag.
   */
  public int getChineseDisplay() { return number("showPointChineseCharInList"); }
  public int getColorDefault() { return number("neutralherbs"); }
  public boolean getColorEnabled() { return flag("useColoredHerbNames"); }
  /**
   * The ordinal colour getters skip the neutral column: First, Second, Third and Fourth map to
   * cold, cool, warm and hot. Neutral is reached only through getColorDefault, colorCat2 or
   * getColorLevel2.
   */
  public int getColorFirst() { return number("coldherbs"); }
  public int getColorFourth() { return number("hotherbs"); }
  public int getColorLevel0() { return number("coldherbs"); }
  public int getColorLevel1() { return number("coolherbs"); }
  public int getColorLevel2() { return number("neutralherbs"); }
  public int getColorLevel3() { return number("warmherbs"); }
  public int getColorLevel4() { return number("hotherbs"); }
  public int getColorSecond() { return number("coolherbs"); }
  public int getColorThird() { return number("warmherbs"); }
  public boolean getColoredHerbs() { return flag("useColoredHerbNames"); }
  /**
   * Despite their general names, getColumnOffset reads pulseDiagDisplayName and getColumnSetting
   * reads tungDisplayName; they share those columns with getPulseDisplayMode and
   * getTungDisplayMode.
   */
  public int getColumnOffset() { return number("pulseDiagDisplayName"); }
  public int getColumnSetting() { return number("tungDisplayName"); }
  public String getCurrentSelection() { return text("wristankleSearch"); }
  /**
   * formulaDisplayName backs the most getters in the class, among them getDefaultLanguage,
   * getLanguage, getNameMode and getFormulaSortType. A call to setFormulaDisplayMode changes what
   * all of them return once the row is read again.
   */
  public int getDefaultLanguage() { return number("formulaDisplayName"); }
  public String getDefaultSearchIds() { return text("herbsSearch"); }
  /**
   * The descending column is read two ways, as a flag by getDescending and as a number by
   * getDescendingSetting; setDescending stores it from a boolean.
   */
  public boolean getDescending() { return flag("descending"); }
  public int getDescendingSetting() { return number("descending"); }
  public String getDiagnosisChecked() { return text("diagnosisSearch"); }
  public String getDiagnosisFavorites() { return text("favoriteDiagnosis"); }
  public String getDiagnosisSelection() { return text("usableDiagnosis"); }
  public int getDisplayLanguage() { return number("formulaDisplayName"); }
  /**
   * uselinear is read as a number by getDisplayMode, getDisplayStyle and getListStyle, and as a
   * flag by isLinearLayout and the other linear getters. setUseLinearLists stores it as an int.
   */
  public int getDisplayMode() { return number("uselinear"); }
  public int getDisplaySetting() { return number("tungDisplayName"); }
  public int getDisplayStyle() { return number("uselinear"); }
  public int getDisplayType() { return number("tungDisplayName"); }
  public int getDisplayVariant() { return number("herbDisplayName"); }
  /**
   * Returns the text saved by saveEmailAddress without trimming or checking it.
   */
  public String getEmailAddress() { return text("emailAddress"); }
  public int getEnglishNameSetting() { return number("showEnglishInTungList"); }
  public int getEnglishSetting() { return number("showEnglishInTungList"); }
  /**
   * getExtraFlag, getFeatureFlag, getPreferenceFlag, getSearchFlag and isReady all read
   * searchFlag, which setSearchFlag writes.
   */
  public boolean getExtraFlag() { return flag("searchFlag"); }
  public String getFavoriteIds() { return text("favoriteFormulas"); }
  public String getFavoriteList() { return text("favoriteDiagnosis"); }
  public boolean getFeatureFlag() { return flag("searchFlag"); }
  /**
   * getFieldOrder reads usableDiagnosis, the same column as getDiagnosisSelection and
   * diagnosisUsableFields, while getFieldOrderString reads the pulse column usablePulseDiag.
   */
  public String getFieldOrder() { return text("usableDiagnosis"); }
  public String getFieldOrderString() { return text("usablePulseDiag"); }
  public String getFieldSelection() { return text("pulseDiagSearch"); }
  public boolean getFilterEnabled() { return flag("filterEnabled"); }
  public int getFontSize() { return number("list_detail_fontchoice"); }
  public String getFormulaChecked() { return text("formulasSearch"); }
  public int getFormulaDisplayMode() { return number("formulaDisplayName"); }
  public String getFormulaFavorites() { return text("favoriteFormulas"); }
  /**
   * requireAllFields backs the widest set of boolean names: getFormulaFields and getNameRules
   * here, and the getValidation, isUserEntry, isUserRecord and requiredFields families below. One
   * stored flag answers for all of them.
   */
  public boolean getFormulaFields() { return flag("requireAllFields"); }
  public int getFormulaLanguage() { return number("formulaDisplayName"); }
  public int getFormulaNameMode() { return number("formulaDisplayName"); }
  public int getFormulaSortType() { return number("formulaDisplayName"); }
  public String getFormulasSelection() { return text("usableFormulas"); }
  public String getHerbChecked() { return text("herbsSearch"); }
  public int getHerbColumnOffset() { return number("herbDisplayName"); }
  public int getHerbDisplayMode() { return number("herbDisplayName"); }
  public String getHerbFavorites() { return text("favoriteHerbs"); }
  public int getHerbLanguage() { return number("herbDisplayName"); }
  public int getHerbNameField() { return number("herbDisplayName"); }
  public int getHerbNameMode() { return number("herbDisplayName"); }
  public boolean getHerbSearchFlag() { return flag("herbSearchFlag"); }
  public String getHerbsSelection() { return text("usableHerbs"); }
  public boolean getIncludeAll() { return flag("includeAll"); }
  /**
   * getKeepPosition, getRememberPosition, getSaveScrollPosition and the many keep, remember, save
   * and should names later in the class all read retainListPosition, which setRetainListPosition
   * writes.
   */
  public boolean getKeepPosition() { return flag("retainListPosition"); }
  public int getLanguage() { return number("formulaDisplayName"); }
  public int getLanguageColumnOffset() { return number("formulaDisplayName"); }
  public int getLanguageMode() { return number("formulaDisplayName"); }
  public int getLanguageViewOption() { return number("formulaDisplayName"); }
  public int getListStyle() { return number("uselinear"); }
  public boolean getLocalizedFlag() { return flag("localizedFlag"); }
  /**
   * getMeridianDisplay and getUseAbbreviation read usePointsLabel as a number; setUsePointsLabel
   * stores it from a boolean.
   */
  public int getMeridianDisplay() { return number("usePointsLabel"); }
  /**
   * getMeridianOrder, isDefaultSortOrder, isNaturalOrder and isSortByMeridian share
   * traditionalOrdering, the column setTraditionalOrdering writes.
   */
  public boolean getMeridianOrder() { return flag("traditionalOrdering"); }
  public int getNameColumn() { return number("pointDisplayName"); }
  public int getNameDisplayMode() { return number("formulaDisplayName"); }
  public int getNameMode() { return number("formulaDisplayName"); }
  public int getNameModeDefault() { return number("herbDisplayName"); }
  /**
   * getNameOnly and isCommonNameFirst both read pointNames, which setPointNames writes.
   */
  public boolean getNameOnly() { return flag("pointNames"); }
  public boolean getNameRules() { return flag("requireAllFields"); }
  public boolean getNccaomFormulasFlag() { return flag("showNCCAOMFormulas"); }
  public boolean getNccaomHerbsFlag() { return flag("showNCCAOMHerbs"); }
  public String getNutritionChecked() { return text("tcmnutritionSearch"); }
  public String getNutritionFields() { return text("usableTcmNutrition"); }
  public String getNutritionSearchFields() { return text("tcmnutritionSearch"); }
  public String getNutritionSelection() { return text("usableTcmNutrition"); }
  public boolean getPathologyFormat() { return flag("requireAllFields"); }
  public int getPinyinMode() { return number("formulaDisplayName"); }
  public int getPinyinSortMode() { return number("herbDisplayName"); }
  public String getPointChecked() { return text("pointsSearch"); }
  public int getPointDisplayMode() { return number("pointDisplayName"); }
  public String getPointFavorites() { return text("favoritePoints"); }
  public boolean getPointFlag() { return flag("pointFlag"); }
  public int getPointLanguage() { return number("pointDisplayName"); }
  public int getPointNameMode() { return number("pointDisplayName"); }
  /**
   * getPointNumberSetting reads showOnlyTungNames as a number and hideTungNumber reads it as a
   * flag; setTungNames writes it.
   */
  public int getPointNumberSetting() { return number("showOnlyTungNames"); }
  public int getPointsNameLanguage() { return number("pointDisplayName"); }
  public String getPointsSelection() { return text("usablePoints"); }
  public boolean getPreferenceFlag() { return flag("searchFlag"); }
  public String getPulseDiagChecked() { return text("pulseDiagSearch"); }
  public String getPulseDiagSelection() { return text("usablePulseDiag"); }
  public int getPulseDisplayMode() { return number("pulseDiagDisplayName"); }
  public int getPulseDisplayOption() { return number("pulseDiagDisplayName"); }
  /**
   * getRandomQuizCount, getRandomValue and randomQuestionCount all return num_random, which
   * setRandomValue stores. Nothing here bounds it, so 0 or a negative count passes straight
   * through.
   */
  public int getRandomQuizCount() { return number("num_random"); }
  public int getRandomValue() { return number("num_random"); }
  public boolean getRememberPosition() { return flag("retainListPosition"); }
  public boolean getRequiredNutritionFields() { return flag("requireAllFields"); }
  public boolean getSaveScrollPosition() { return flag("retainListPosition"); }
  public String getScalpChecked() { return text("scalpSearch"); }
  public String getScalpSelection() { return text("usableScalp"); }
  /**
   * getSearchColumns and getSearchOptions read auricularSearch, the same text as
   * getAuricularChecked; getSearchFields and getSearchSelection read diagnosisSearch.
   */
  public String getSearchColumns() { return text("auricularSearch"); }
  public String getSearchFields() { return text("diagnosisSearch"); }
  public boolean getSearchFlag() { return flag("searchFlag"); }
  public String getSearchIds() { return text("formulasSearch"); }
  public String getSearchKey() { return text("pulseDiagSearch"); }
  public String getSearchOptions() { return text("auricularSearch"); }
  public String getSearchScope() { return text("formulasSearch"); }
  public String getSearchSelection() { return text("diagnosisSearch"); }
  public String getSearchSettings() { return text("pointsSearch"); }
  /**
   * getSelectedIds reads usableScalp and getSelectedIdsString reads usableWristAnkle, so these two
   * similar names belong to different lists.
   */
  public String getSelectedIds() { return text("usableScalp"); }
  public String getSelectedIdsString() { return text("usableWristAnkle"); }
  /**
   * getSelectionClause returns the txprotocolSearch text and getSelectionColumns returns the
   * tungSearch text, each as stored.
   */
  public String getSelectionClause() { return text("txprotocolSearch"); }
  public String getSelectionColumns() { return text("tungSearch"); }
  public int getShowChinesePointList() { return number("showPointChineseCharInList"); }
  public int getShowChineseTungList() { return number("showTungChineseCharInList"); }
  public int getShowEnglishPointList() { return number("showEnglishInPointList"); }
  public int getShowEnglishTungList() { return number("showEnglishInTungList"); }
  public int getShowKoreanPointList() { return number("showPointKoreanCharInList"); }
  public boolean getShowLocal() { return flag("userDataIncluded"); }
  /**
   * showCounts is read as a number here and as a flag by isShowCounts, isShowHeaders and
   * isFormulaCount.
   */
  public int getShowSectionsFlag() { return number("showCounts"); }
  public boolean getSixChannelsRequiredFields() { return flag("requireAllFields"); }
  public String getSixChannelsSelection() { return text("usableSixChannels"); }
  public String getSixstageChecked() { return text("sixchannelsSearch"); }
  public boolean getSortEnabled() { return flag("sortEnabled"); }
  public int getSortMode() { return number("sortMode"); }
  public int getSortOrder() { return number("sortMode"); }
  public int getSortSetting() { return number("sortMode"); }
  /**
   * Gives the text form of the sort mode: a stored 2 becomes "2", which parseSortOption turns back
   * into 2.
   */
  public String getSortString() { return String.valueOf(number("sortMode")); }
  public int getSortTypeSetting() { return number("sortMode"); }
  /**
   * getStyledRows, getUseCategoryColors, getUseRecordColor, isHighlightCategories and the other
   * colour-coding names all read useColoredHerbNames, which setColoredHerbs writes.
   */
  public boolean getStyledRows() { return flag("useColoredHerbNames"); }
  public int getSubtitleSetting() { return number("showTungChineseCharInList"); }
  public int getTextSizeSetting() { return number("list_detail_fontchoice"); }
  public String getTongueChecked() { return text("tonguediagSearch"); }
  public String getTongueDiagSelection() { return text("usableTongueDiag"); }
  public String getTungChecked() { return text("tungSearch"); }
  public int getTungDisplayMode() { return number("tungDisplayName"); }
  public String getTungFavorites() { return text("favoriteTung"); }
  public int getTungLanguage() { return number("tungDisplayName"); }
  public int getTungMode() { return number("tungDisplayName"); }
  public int getTungNameMode() { return number("tungDisplayName"); }
  public String getTungSelection() { return text("usableTung"); }
  public String getTxProtocolsSelection() { return text("usableTxProtocols"); }
  public String getTxprotocolChecked() { return text("txprotocolSearch"); }
  public int getUseAbbreviation() { return number("usePointsLabel"); }
  public int getUseAlternateName() { return number("showJapanesePointName"); }
  public boolean getUseCategoryColors() { return flag("useColoredHerbNames"); }
  public int getUseEnglishName() { return number("showEnglishInPointList"); }
  public boolean getUseRecordColor() { return flag("useColoredHerbNames"); }
  public String getUserHerbs() { return text("favoriteHerbs"); }
  public boolean getValidationLevel() { return flag("requireAllFields"); }
  public boolean getValidationMode() { return flag("requireAllFields"); }
  public boolean getValidationOption() { return flag("requireAllFields"); }
  public boolean getValidationRules() { return flag("requireAllFields"); }
  public boolean getValidationTable() { return flag("requireAllFields"); }
  public String getWristAnkleSelection() { return text("usableWristAnkle"); }
  public String getWristankleChecked() { return text("wristankleSearch"); }
  public boolean hasFavorites() { return flag("useFavorites"); }
  public boolean hasImageSupport() { return flag("useHerbImages"); }
  public boolean herbNccaomOnly() { return flag("showNCCAOMHerbs"); }
  public boolean herbStateBoardOnly() { return flag("showCABHerbs"); }
  public String herbUsableFields() { return text("usableHerbs"); }
  /**
   * Every hide, navigation and end-button name in the class, including hideFirstLastButtons and
   * shouldHideNavigation, reads hideLeftRightArrows, the column setHideLeftRightArrows writes.
   */
  public boolean hideEndButtonsEnabled() { return flag("hideLeftRightArrows"); }
  public boolean hideFirstLastButtons() { return flag("hideLeftRightArrows"); }
  public boolean hideJumpButtons() { return flag("hideLeftRightArrows"); }
  public boolean hideNavigation() { return flag("hideLeftRightArrows"); }
  public boolean hideTungNumber() { return flag("showOnlyTungNames"); }
  public boolean hidesEdgeButtons() { return flag("hideLeftRightArrows"); }
  public boolean isAllPointsOn() { return flag("displayAllAdjacent"); }
  public boolean isAuricularFavorites() { return flag("useAuricularFavorites"); }
  public boolean isAuricularFiltered() { return flag("useAuricularFavorites"); }
  public boolean isAutoCapEnabled() { return flag("editCap"); }
  public boolean isAutoCapitalize() { return flag("editCap"); }
  public boolean isAutoCapitalizeEnabled() { return flag("editCap"); }
  public boolean isAutoCorrect() { return flag("correction"); }
  public boolean isAutoCorrectEnabled() { return flag("correction"); }
  /**
   * isBoardRequired, isCaleFormulas and isCaleVersion read showCABFormulas, while isCaleHerbs
   * reads showCABHerbs, so these similar names follow different lists.
   */
  public boolean isBoardRequired() { return flag("showCABFormulas"); }
  public boolean isCaleFormulas() { return flag("showCABFormulas"); }
  public boolean isCaleHerbs() { return flag("showCABHerbs"); }
  public boolean isCaleVersion() { return flag("showCABFormulas"); }
  public boolean isCapitalizationEnabled() { return flag("editCap"); }
  public boolean isCapitalizeEnabled() { return flag("editCap"); }
  public boolean isCapitalizeInput() { return flag("editCap"); }
  public boolean isCapitalizeSentences() { return flag("editCap"); }
  public boolean isCapitalized() { return flag("editCap"); }
  public boolean isColorCodingEnabled() { return flag("useColoredHerbNames"); }
  public boolean isColorEnabled() { return flag("useColoredHerbNames"); }
  public boolean isCommonNameFirst() { return flag("pointNames"); }
  public boolean isCompactLayout() { return flag("uselinear"); }
  public boolean isCompactList() { return flag("uselinear"); }
  public boolean isDefaultSortOrder() { return flag("traditionalOrdering"); }
  public boolean isDescending() { return flag("descending"); }
  public boolean isDiagnosisFavorites() { return flag("useDiagnosisFavorites"); }
  public boolean isDiagnosisFiltered() { return flag("useDiagnosisFavorites"); }
  public boolean isEmptyAlertEnabled() { return flag("allowSearchPopup"); }
  public boolean isEndButtonsHidden() { return flag("hideLeftRightArrows"); }
  /**
   * isEnglishOnly reads showEnglishInPointList as a flag; getUseEnglishName and
   * getShowEnglishPointList read the same column as a number.
   */
  public boolean isEnglishOnly() { return flag("showEnglishInPointList"); }
  public boolean isFavoritesEnabled() { return flag("useFavorites"); }
  public boolean isFormulaCount() { return flag("showCounts"); }
  public boolean isFormulaFavorites() { return flag("useFormulaFavorites"); }
  public boolean isFormulaFiltered() { return flag("useFormulaFavorites"); }
  public boolean isFormulaNccaomFilter() { return flag("showNCCAOMFormulas"); }
  public boolean isFormulaStateBoardFilter() { return flag("showCABFormulas"); }
  public boolean isFormulaUsage() { return flag("requireAllFields"); }
  public boolean isFormulasFilterEnabled() { return flag("formulasFilter"); }
  public boolean isHerbFavorites() { return flag("useHerbFavorites"); }
  public boolean isHerbFiltered() { return flag("useHerbFavorites"); }
  public boolean isHerbNccaomFilter() { return flag("showNCCAOMHerbs"); }
  public boolean isHerbStateBoardFilter() { return flag("showCABHerbs"); }
  public boolean isHerbsChineseEnabled() { return flag("showHerbChineseCharInList"); }
  public boolean isHideTrailingNav() { return flag("hideLeftRightArrows"); }
  public boolean isHighlightCategories() { return flag("useColoredHerbNames"); }
  public boolean isHighlightLinked() { return flag("highlightMatches"); }
  public boolean isHighlightMatches() { return flag("highlightMatches"); }
  public boolean isKeepPosition() { return flag("retainListPosition"); }
  public boolean isKeepScrollPosition() { return flag("retainListPosition"); }
  public boolean isLinearLayout() { return flag("uselinear"); }
  public boolean isLinearListMode() { return flag("uselinear"); }
  public boolean isLinearMode() { return flag("uselinear"); }
  /**
   * isMarkModified, isNameStarred, markModifiedRecords, showStarred and the other modified-marker
   * names all read identifyModifiedRecords, which setIdentifyModifiedRecords writes.
   */
  public boolean isMarkModified() { return flag("identifyModifiedRecords"); }
  public boolean isMeridianOn() { return flag("showPointMeridians"); }
  /**
   * isMirrored reads romanizedMode, the same flag as isRomanizedMode, and setRomanizedMode writes
   * it.
   */
  public boolean isMirrored() { return flag("romanizedMode"); }
  public boolean isNameStarred() { return flag("identifyModifiedRecords"); }
  public boolean isNaturalOrder() { return flag("traditionalOrdering"); }
  public boolean isNavigationHidden() { return flag("hideLeftRightArrows"); }
  /**
   * isNccaomFilter, isNccaomHerbs, isNccaomOnly and isNccaomReq read the herb column.
   * isNccaomRequired and isNccaomVersion just below read the formula column, so the name alone
   * does not tell which list a call follows.
   */
  public boolean isNccaomFilter() { return flag("showNCCAOMHerbs"); }
  public boolean isNccaomFormulas() { return flag("showNCCAOMFormulas"); }
  public boolean isNccaomHerbs() { return flag("showNCCAOMHerbs"); }
  public boolean isNccaomOnly() { return flag("showNCCAOMHerbs"); }
  public boolean isNccaomReq() { return flag("showNCCAOMHerbs"); }
  public boolean isNccaomRequired() { return flag("showNCCAOMFormulas"); }
  public boolean isNccaomVersion() { return flag("showNCCAOMFormulas"); }
  public boolean isPointFavorites() { return flag("usePointsFavorites"); }
  public boolean isPointFilterEnabled() { return flag("pointsFilter"); }
  public boolean isPointFiltered() { return flag("usePointsFavorites"); }
  public boolean isPointsChineseEnabled() { return flag("showPointChineseCharInList"); }
  public boolean isPointsFilterEnabled() { return flag("pointsFilter"); }
  /**
   * getShowLocal, isPulseUserDefinedEnabled, showFullRootList and showsAllCategories all read
   * userDataIncluded alongside isUserDataIncluded; setUserDataIncluded writes it.
   */
  public boolean isPulseUserDefinedEnabled() { return flag("userDataIncluded"); }
  public boolean isReady() { return flag("searchFlag"); }
  public boolean isRememberPosition() { return flag("retainListPosition"); }
  public boolean isRememberScroll() { return flag("retainListPosition"); }
  public boolean isRestorePosition() { return flag("retainListPosition"); }
  public boolean isRestorePositionEnabled() { return flag("retainListPosition"); }
  public boolean isReverseOrder() { return flag("reverseOrder"); }
  public boolean isReversedOrder() { return flag("reverseOrder"); }
  public boolean isRomanizedMode() { return flag("romanizedMode"); }
  public boolean isSaveScroll() { return flag("retainListPosition"); }
  public boolean isSaveScrollEnabled() { return flag("retainListPosition"); }
  public boolean isSearchAutoCorrectEnabled() { return flag("correction"); }
  public boolean isSearchCapitalizationEnabled() { return flag("editCap"); }
  /**
   * isShowColors and showPointColors both read pointDotColor, which setPointDotColor writes.
   */
  public boolean isShowColors() { return flag("pointDotColor"); }
  public boolean isShowCounts() { return flag("showCounts"); }
  public boolean isShowCountsEnabled() { return flag("showCounts"); }
  public boolean isShowFavorites() { return flag("showFavorites"); }
  public boolean isShowHeaders() { return flag("showCounts"); }
  public boolean isShowModifiedMarker() { return flag("identifyModifiedRecords"); }
  public boolean isSortByMeridian() { return flag("traditionalOrdering"); }
  public boolean isSortEnabled() { return flag("sortEnabled"); }
  public boolean isSortFieldPreferenceEnabled() { return flag("sortFieldPreference"); }
  public boolean isStateBoardFilter() { return flag("showCABHerbs"); }
  public boolean isStateBoardOnly() { return flag("showCABHerbs"); }
  public boolean isStateBoardReq() { return flag("showCABHerbs"); }
  public boolean isStateBoardRequired() { return flag("showCABFormulas"); }
  public boolean isStrictValidation() { return flag("requireAllFields"); }
  public boolean isSupplDataEnabled() { return flag("showSupplementalData"); }
  public boolean isTungFavorites() { return flag("useTungFavorites"); }
  public boolean isTungFiltered() { return flag("useTungFavorites"); }
  public boolean isUserDataIncluded() { return flag("userDataIncluded"); }
  public boolean isUserEntry() { return flag("requireAllFields"); }
  public boolean isUserHerbsEnabled() { return flag("useHerbFavorites"); }
  public boolean isUserRecord() { return flag("requireAllFields"); }
  public boolean isValidationEnabled() { return flag("requireAllFields"); }
  public boolean keepListPosition() { return flag("retainListPosition"); }
  public boolean keepsScrollPosition() { return flag("retainListPosition"); }
  public boolean linearLayoutEnabled() { return flag("uselinear"); }
  public boolean loadAlwaysShowAnswers() { return flag("alwaysShowAnswers"); }
  public boolean markModifiedRecords() { return flag("identifyModifiedRecords"); }
  public boolean markUserEdits() { return flag("identifyModifiedRecords"); }
  public int nameDisplayMode() { return number("formulaDisplayName"); }
  public boolean navigationHidden() { return flag("hideLeftRightArrows"); }
  /**
   * pointMeridiansMode reads showPointMeridians as a number; isMeridianOn and
   * showMeridianLinesEnabled read it as a flag.
   */
  public int pointMeridiansMode() { return number("showPointMeridians"); }
  public String pointUsableFields() { return text("usablePoints"); }
  public String pulseUsableFields() { return text("usablePulseDiag"); }
  public String qigongUsableFields() { return text("usableTxProtocols"); }
  public int randomQuestionCount() { return number("num_random"); }
  public boolean rememberListPosition() { return flag("retainListPosition"); }
  public boolean requiredFields() { return flag("requireAllFields"); }
  public boolean requiredTungFields() { return flag("requireAllFields"); }
  public boolean requiresNccaom() { return flag("showNCCAOMFormulas"); }
  public boolean requiresStateBoard() { return flag("showCABFormulas"); }
  /**
   * Most string savers come in pairs for each list. saveX writes the usable column returned by the
   * Selection and UsableFields getters, and saveXSelection writes the Search column returned by
   * the Checked getters. For herbs, saveHerbs fills usableHerbs and saveHerbSelection fills
   * herbsSearch.
   */
  public void saveAuricular(String value, SQLiteDatabase db) { write("usableAuricular", value, db); }
  public void saveAuricularFavorites(String value, SQLiteDatabase db) { write("favoriteAuricular", value, db); }
  public void saveAuricularSelection(String value, SQLiteDatabase db) { write("auricularSearch", value, db); }
  public void saveDiagnosis(String value, SQLiteDatabase db) { write("usableDiagnosis", value, db); }
  public void saveDiagnosisSelection(String value, SQLiteDatabase db) { write("diagnosisSearch", value, db); }
  public void saveEmailAddress(String value, SQLiteDatabase db) { write("emailAddress", value, db); }
  /**
   * saveFavorites writes favoriteDiagnosis. getDiagnosisFavorites, getFavoriteList and the String
   * form of setDiagnosisFavorites share that column.
   */
  public void saveFavorites(String value, SQLiteDatabase db) { write("favoriteDiagnosis", value, db); }
  public void saveFormulaSelection(String value, SQLiteDatabase db) { write("formulasSearch", value, db); }
  public void saveFormulas(String value, SQLiteDatabase db) { write("usableFormulas", value, db); }
  public void saveHerbSelection(String value, SQLiteDatabase db) { write("herbsSearch", value, db); }
  public void saveHerbs(String value, SQLiteDatabase db) { write("usableHerbs", value, db); }
  public void saveNutritionSelection(String value, SQLiteDatabase db) { write("tcmnutritionSearch", value, db); }
  public void savePointSelection(String value, SQLiteDatabase db) { write("pointsSearch", value, db); }
  public void savePoints(String value, SQLiteDatabase db) { write("usablePoints", value, db); }
  public void savePulseDiag(String value, SQLiteDatabase db) { write("usablePulseDiag", value, db); }
  public void savePulseDiagSelection(String value, SQLiteDatabase db) { write("pulseDiagSearch", value, db); }
  /**
   * saveReverseOrder, saveReversedOrder and setReverseOrder all write reverseOrder. Only
   * refreshEntries also calls refresh after the write.
   */
  public void saveReverseOrder(boolean value, SQLiteDatabase db) { write("reverseOrder", value, db); }
  public void saveReversedOrder(boolean value, SQLiteDatabase db) { write("reverseOrder", value, db); }
  public void saveScalp(String value, SQLiteDatabase db) { write("usableScalp", value, db); }
  public void saveScalpSelection(String value, SQLiteDatabase db) { write("scalpSearch", value, db); }
  /**
   * saveShowFavorites writes showFavorites, which isShowFavorites reads back. It is a separate
   * column from useFavorites, which setFavoritesShown writes.
   */
  public void saveShowFavorites(boolean value, SQLiteDatabase db) { write("showFavorites", value, db); }
  public void saveSixChannels(String value, SQLiteDatabase db) { write("usableSixChannels", value, db); }
  public void saveSixstageSelection(String value, SQLiteDatabase db) { write("sixchannelsSearch", value, db); }
  /**
   * sortEnabled is read back by getSortEnabled and isSortEnabled.
   */
  public void saveSortEnabled(boolean value, SQLiteDatabase db) { write("sortEnabled", value, db); }
  public void saveTcmNutrition(String value, SQLiteDatabase db) { write("usableTcmNutrition", value, db); }
  public void saveTongueDiag(String value, SQLiteDatabase db) { write("usableTongueDiag", value, db); }
  public void saveTongueSelection(String value, SQLiteDatabase db) { write("tonguediagSearch", value, db); }
  public void saveTung(String value, SQLiteDatabase db) { write("usableTung", value, db); }
  public void saveTungFavorites(String value, SQLiteDatabase db) { write("favoriteTung", value, db); }
  public void saveTungSelection(String value, SQLiteDatabase db) { write("tungSearch", value, db); }
  public void saveTxProtocols(String value, SQLiteDatabase db) { write("usableTxProtocols", value, db); }
  public void saveTxprotocolSelection(String value, SQLiteDatabase db) { write("txprotocolSearch", value, db); }
  public void saveWristAnkle(String value, SQLiteDatabase db) { write("usableWristAnkle", value, db); }
  public void saveWristankleSelection(String value, SQLiteDatabase db) { write("wristankleSearch", value, db); }
  public String searchFields() { return text("sixchannelsSearch"); }
  /**
   * Stores the network-status choice in showChangeInNetworkStatus through the boolean form of
   * write.
   */
  public void setAdviseNetworkStatus(boolean value, SQLiteDatabase db) { write("showChangeInNetworkStatus", value, db); }
  public void setAllowQuickAdd(boolean value, SQLiteDatabase db) { write("allowQuickAdd", value, db); }
  public void setAllowSearchPopup(boolean value, SQLiteDatabase db) { write("allowSearchPopup", value, db); }
  public void setAlwaysShowAnswers(boolean value, SQLiteDatabase db) { write("alwaysShowAnswers", value, db); }
  public void setAuricularFavoritesInUse(boolean value, SQLiteDatabase db) { write("useAuricularFavorites", value, db); }
  public void setAuricularFiltered(boolean value, SQLiteDatabase db) { write("useAuricularFavorites", value, db); }
  public void setAuricularImage(boolean value, SQLiteDatabase db) { write("useAuricularImages", value, db); }
  /**
   * The colour setters take an int and fill the same five temperature columns that colorCat0 to
   * colorCat4 read, from coldherbs to hotherbs.
   */
  public void setColdHerbColor(int value, SQLiteDatabase db) { write("coldherbs", value, db); }
  public void setColoredHerbs(boolean value, SQLiteDatabase db) { write("useColoredHerbNames", value, db); }
  public void setCoolHerbColor(int value, SQLiteDatabase db) { write("coolherbs", value, db); }
  public void setCorrection(boolean value, SQLiteDatabase db) { write("correction", value, db); }
  public void setDescending(boolean value, SQLiteDatabase db) { write("descending", value, db); }
  /**
   * setDiagnosisFavoritesInUse, setDiagnosisFavoritesShown, setDiagnosisFiltered,
   * setZangfuFavoritesShown and the boolean form of setDiagnosisFavorites all write
   * useDiagnosisFavorites, which isDiagnosisFavorites and isDiagnosisFiltered read.
   */
  public void setDiagnosisFavoritesInUse(boolean value, SQLiteDatabase db) { write("useDiagnosisFavorites", value, db); }
  public void setDiagnosisFavoritesShown(boolean value, SQLiteDatabase db) { write("useDiagnosisFavorites", value, db); }
  public void setDiagnosisFiltered(boolean value, SQLiteDatabase db) { write("useDiagnosisFavorites", value, db); }
  public void setDisplayAllAdjacent(boolean value, SQLiteDatabase db) { write("displayAllAdjacent", value, db); }
  public void setEditCap(boolean value, SQLiteDatabase db) { write("editCap", value, db); }
  /**
   * The favourite slots are numbered 1 to 5, each with a favoriteActiveN flag and a favoriteNameN
   * text: slot 1 through setFirstSlot, slot 3 through setThirdSlot, slot 4 through setFavoriteFour
   * and slot 5 through setFavoriteFive.
   */
  public void setFavoriteFiveActive(boolean value, SQLiteDatabase db) { write("favoriteActive5", value, db); }
  public void setFavoriteFiveName(String value, SQLiteDatabase db) { write("favoriteName5", value, db); }
  public void setFavoriteFourActive(boolean value, SQLiteDatabase db) { write("favoriteActive4", value, db); }
  public void setFavoriteFourName(String value, SQLiteDatabase db) { write("favoriteName4", value, db); }
  /**
   * setFavoriteList writes favoriteHerbs, the same column as the String form of setHerbFavorites
   * and the one favoriteHerbIds, getHerbFavorites and getUserHerbs read.
   */
  public void setFavoriteList(String value, SQLiteDatabase db) { write("favoriteHerbs", value, db); }
  /**
   * Slot 2 can be set through either the Two names or the Second names. Both pairs write
   * favoriteActive2 and favoriteName2, so whichever call runs last wins.
   */
  public void setFavoriteTwoActive(boolean value, SQLiteDatabase db) { write("favoriteActive2", value, db); }
  public void setFavoriteTwoName(String value, SQLiteDatabase db) { write("favoriteName2", value, db); }
  public void setFavoritesShown(boolean value, SQLiteDatabase db) { write("useFavorites", value, db); }
  public void setFilterEnabled(boolean value, SQLiteDatabase db) { write("filterEnabled", value, db); }
  public void setFirstSlotEnabled(boolean value, SQLiteDatabase db) { write("favoriteActive1", value, db); }
  public void setFirstSlotName(String value, SQLiteDatabase db) { write("favoriteName1", value, db); }
  public void setFormulaFavoritesInUse(boolean value, SQLiteDatabase db) { write("useFormulaFavorites", value, db); }
  public void setFormulaFavoritesShown(boolean value, SQLiteDatabase db) { write("useFormulaFavorites", value, db); }
  public void setFormulaFiltered(boolean value, SQLiteDatabase db) { write("useFormulaFavorites", value, db); }
  public void setFormulasFilterEnabled(boolean value, SQLiteDatabase db) { write("formulasFilter", value, db); }
  // The choices of the settings screen's name display and font size dialogs
  public void setFontSize(int value, SQLiteDatabase db) { write("list_detail_fontchoice", value, db); }
  /**
   * Each display-mode setter stores an int index in its own column. setHerbDisplayMode(2), for
   * example, makes getHerbDisplayMode, getHerbLanguage and getPinyinSortMode answer 2 once the row
   * is read again.
   */
  public void setFormulaDisplayMode(int value, SQLiteDatabase db) { write("formulaDisplayName", value, db); }
  public void setHerbDisplayMode(int value, SQLiteDatabase db) { write("herbDisplayName", value, db); }
  public void setPointDisplayMode(int value, SQLiteDatabase db) { write("pointDisplayName", value, db); }
  public void setPulseDisplayMode(int value, SQLiteDatabase db) { write("pulseDiagDisplayName", value, db); }
  public void setTungDisplayMode(int value, SQLiteDatabase db) { write("tungDisplayName", value, db); }
  /**
   * setHerbFavoritesInUse, setHerbFavoritesShown, setHerbFiltered and the boolean form of
   * setHerbFavorites all write useHerbFavorites, which isHerbFavorites and isUserHerbsEnabled
   * read.
   */
  public void setHerbFavoritesInUse(boolean value, SQLiteDatabase db) { write("useHerbFavorites", value, db); }
  public void setHerbFavoritesShown(boolean value, SQLiteDatabase db) { write("useHerbFavorites", value, db); }
  public void setHerbFiltered(boolean value, SQLiteDatabase db) { write("useHerbFavorites", value, db); }
  public void setHerbImage(boolean value, SQLiteDatabase db) { write("useHerbImages", value, db); }
  public void setHerbSearchFlag(boolean value, SQLiteDatabase db) { write("herbSearchFlag", value, db); }
  public void setHideLeftRightArrows(boolean value, SQLiteDatabase db) { write("hideLeftRightArrows", value, db); }
  public void setHotHerbColor(int value, SQLiteDatabase db) { write("hotherbs", value, db); }
  public void setIdentifyModifiedRecords(boolean value, SQLiteDatabase db) { write("identifyModifiedRecords", value, db); }
  public void setIncludeAll(boolean value, SQLiteDatabase db) { write("includeAll", value, db); }
  public void setLocalizedFlag(boolean value, SQLiteDatabase db) { write("localizedFlag", value, db); }
  public void setNeutralHerbColor(int value, SQLiteDatabase db) { write("neutralherbs", value, db); }
  public void setPointDotColor(boolean value, SQLiteDatabase db) { write("pointDotColor", value, db); }
  /**
   * setPointFavoritesInUse, setPointFavoritesShown, setPointFiltered and the boolean form of
   * setPointFavorites write usePointsFavorites. setPointFilterEnabled and setPointsFilterEnabled
   * write pointsFilter instead.
   */
  public void setPointFavoritesInUse(boolean value, SQLiteDatabase db) { write("usePointsFavorites", value, db); }
  public void setPointFavoritesShown(boolean value, SQLiteDatabase db) { write("usePointsFavorites", value, db); }
  public void setPointFilterEnabled(boolean value, SQLiteDatabase db) { write("pointsFilter", value, db); }
  public void setPointFiltered(boolean value, SQLiteDatabase db) { write("usePointsFavorites", value, db); }
  public void setPointFlag(boolean value, SQLiteDatabase db) { write("pointFlag", value, db); }
  public void setPointImage(boolean value, SQLiteDatabase db) { write("usePointImages", value, db); }
  public void setPointNames(boolean value, SQLiteDatabase db) { write("pointNames", value, db); }
  /**
   * setPointsChineseEnabled and setShowChinesePointList both write showPointChineseCharInList.
   */
  public void setPointsChineseEnabled(boolean value, SQLiteDatabase db) { write("showPointChineseCharInList", value, db); }
  public void setPointsFilterEnabled(boolean value, SQLiteDatabase db) { write("pointsFilter", value, db); }
  public void setPulseDiagImage(boolean value, SQLiteDatabase db) { write("usePulseDiagImages", value, db); }
  public void setRandomValue(int value, SQLiteDatabase db) { write("num_random", value, db); }
  public void setRetainListPosition(boolean value, SQLiteDatabase db) { write("retainListPosition", value, db); }
  public void setReverseOrder(boolean value, SQLiteDatabase db) { write("reverseOrder", value, db); }
  public void setRomanizedMode(boolean value, SQLiteDatabase db) { write("romanizedMode", value, db); }
  public void setSearchFlag(boolean value, SQLiteDatabase db) { write("searchFlag", value, db); }
  public void setSecondSlotEnabled(boolean value, SQLiteDatabase db) { write("favoriteActive2", value, db); }
  public void setSecondSlotName(String value, SQLiteDatabase db) { write("favoriteName2", value, db); }
  public void setShowAdjacentMeridians(boolean value, SQLiteDatabase db) { write("showAdjacentPointMeridians", value, db); }
  public void setShowCabFormulas(boolean value, SQLiteDatabase db) { write("showCABFormulas", value, db); }
  public void setShowCabHerbs(boolean value, SQLiteDatabase db) { write("showCABHerbs", value, db); }
  /**
   * setShowCabPulses writes showCABPulses, which useCalePulseNames reads.
   */
  public void setShowCabPulses(boolean value, SQLiteDatabase db) { write("showCABPulses", value, db); }
  public void setShowChineseFormulaList(boolean value, SQLiteDatabase db) { write("showFormulaChineseCharInList", value, db); }
  public void setShowChineseHerbList(boolean value, SQLiteDatabase db) { write("showHerbChineseCharInList", value, db); }
  public void setShowChinesePointList(boolean value, SQLiteDatabase db) { write("showPointChineseCharInList", value, db); }
  public void setShowChineseTungList(boolean value, SQLiteDatabase db) { write("showTungChineseCharInList", value, db); }
  public void setShowEnglishPointList(boolean value, SQLiteDatabase db) { write("showEnglishInPointList", value, db); }
  public void setShowEnglishTungList(boolean value, SQLiteDatabase db) { write("showEnglishInTungList", value, db); }
  public void setShowJapanesePointName(boolean value, SQLiteDatabase db) { write("showJapanesePointName", value, db); }
  public void setShowKoreanPointList(boolean value, SQLiteDatabase db) { write("showPointKoreanCharInList", value, db); }
  public void setShowNccaomFormulas(boolean value, SQLiteDatabase db) { write("showNCCAOMFormulas", value, db); }
  public void setShowNccaomHerbs(boolean value, SQLiteDatabase db) { write("showNCCAOMHerbs", value, db); }
  public void setShowPointMeridians(boolean value, SQLiteDatabase db) { write("showPointMeridians", value, db); }
  public void setSortFieldPreferenceEnabled(boolean value, SQLiteDatabase db) { write("sortFieldPreference", value, db); }
  public void setThirdSlotEnabled(boolean value, SQLiteDatabase db) { write("favoriteActive3", value, db); }
  public void setThirdSlotName(String value, SQLiteDatabase db) { write("favoriteName3", value, db); }
  public void setTraditionalOrdering(boolean value, SQLiteDatabase db) { write("traditionalOrdering", value, db); }
  public void setTungFavoritesInUse(boolean value, SQLiteDatabase db) { write("useTungFavorites", value, db); }
  public void setTungFiltered(boolean value, SQLiteDatabase db) { write("useTungFavorites", value, db); }
  public void setTungImage(boolean value, SQLiteDatabase db) { write("useTungImages", value, db); }
  public void setTungNames(boolean value, SQLiteDatabase db) { write("showOnlyTungNames", value, db); }
  public void setUseHomeAsFavorite(boolean value, SQLiteDatabase db) { write("useHomeAsFavorite", value, db); }
  /**
   * Unlike the flag setters around them, setUseLinearLists and setUseTraditionalCharacterList take
   * an int, which goes through the int form of write.
   */
  public void setUseLinearLists(int value, SQLiteDatabase db) { write("uselinear", value, db); }
  public void setUsePointsLabel(boolean value, SQLiteDatabase db) { write("usePointsLabel", value, db); }
  public void setUseTraditionalCharacterList(int value, SQLiteDatabase db) { write("useTraditionCharacters", value, db); }
  public void setUserDataIncluded(boolean value, SQLiteDatabase db) { write("userDataIncluded", value, db); }
  public void setWarmHerbColor(int value, SQLiteDatabase db) { write("warmherbs", value, db); }
  public void setWristAnkleImage(boolean value, SQLiteDatabase db) { write("useWristAnkleImages", value, db); }
  public void setZangfuFavoritesShown(boolean value, SQLiteDatabase db) { write("useDiagnosisFavorites", value, db); }
  /**
   * The should names repeat getters above: the two hide names read hideLeftRightArrows, the keep
   * and save names read retainListPosition, and the mark names read identifyModifiedRecords.
   */
  public boolean shouldHideEndButtons() { return flag("hideLeftRightArrows"); }
  public boolean shouldHideNavigation() { return flag("hideLeftRightArrows"); }
  public boolean shouldHighlightMatches() { return flag("highlightMatches"); }
  public boolean shouldKeepPosition() { return flag("retainListPosition"); }
  public boolean shouldKeepScroll() { return flag("retainListPosition"); }
  public boolean shouldMarkModified() { return flag("identifyModifiedRecords"); }
  public boolean shouldMarkUnsaved() { return flag("identifyModifiedRecords"); }
  public boolean shouldSavePosition() { return flag("retainListPosition"); }
  public boolean shouldSaveScrollPosition() { return flag("retainListPosition"); }
  /**
   * allPointsOn, isAllPointsOn and showAllPoints all read displayAllAdjacent. It is written by
   * setDisplayAllAdjacent and by setAllPoints and setAllPointsOn at the end of the class.
   */
  public boolean showAllPoints() { return flag("displayAllAdjacent"); }
  public boolean showAsteriskEnabled() { return flag("identifyModifiedRecords"); }
  /**
   * Each image flag has its own reader and writer: useAuricularImages through showAuricularImages,
   * usePointImages through showPointImages, usePulseDiagImages through showPulseDiagImages, and
   * useTungImages through showImages.
   */
  public boolean showAuricularImages() { return flag("useAuricularImages"); }
  public boolean showFullRootList() { return flag("userDataIncluded"); }
  public boolean showImages() { return flag("useTungImages"); }
  public boolean showMeridianLinesEnabled() { return flag("showPointMeridians"); }
  public boolean showPointColors() { return flag("pointDotColor"); }
  public boolean showPointImages() { return flag("usePointImages"); }
  public boolean showPulseDiagImages() { return flag("usePulseDiagImages"); }
  public boolean showStarred() { return flag("identifyModifiedRecords"); }
  public boolean showStarredTitle() { return flag("identifyModifiedRecords"); }
  public boolean showSupplementalData() { return flag("showSupplementalData"); }
  public boolean showsAllCategories() { return flag("userDataIncluded"); }
  public String sixChannelUsableFields() { return text("usableSixChannels"); }
  /**
   * supportsImages reads only useWristAnkleImages, the column setWristAnkleImage writes, and none
   * of the other image flags.
   */
  public boolean supportsImages() { return flag("useWristAnkleImages"); }
  public String tongueUsableFields() { return text("usableTongueDiag"); }
  public String tungFavorites() { return text("favoriteTung"); }
  public String tungFieldOrder() { return text("usableTung"); }
  public String tungHighlightFields() { return text("tungSearch"); }
  public int tungNameColumn() { return number("tungDisplayName"); }
  /**
   * useAlternatePulseList reads showNCCAOMPulses, while useCalePulseNames reads showCABPulses.
   */
  public boolean useAlternatePulseList() { return flag("showNCCAOMPulses"); }
  public boolean useAutoCapitalization() { return flag("editCap"); }
  public boolean useAutoCapitalize() { return flag("editCap"); }
  public boolean useAutoCorrect() { return flag("correction"); }
  public boolean useCaleHerbCategories() { return flag("showCABHerbs"); }
  public boolean useCalePulseNames() { return flag("showCABPulses"); }
  public boolean useCategoryColors() { return flag("useColoredHerbNames"); }
  public boolean useFavorites() { return flag("useFavorites"); }
  public boolean useLinearList() { return flag("uselinear"); }
  public boolean useLinearLists() { return flag("uselinear"); }
  public boolean useNccaomHerbCategories() { return flag("showNCCAOMHerbs"); }
  public boolean usePulseGender() { return flag("pulseGender"); }
  public boolean validationOptions() { return flag("requireAllFields"); }
  /**
   * visibleFields and sixChannelUsableFields both return usableSixChannels, while searchFields
   * returns sixchannelsSearch.
   */
  public String visibleFields() { return text("usableSixChannels"); }
  public String zangfuPathologyUsableFields() { return text("usableDiagnosis"); }
  /**
   * Java picks among these overloads by the argument's type. A String such as "3,7" goes to the
   * id-list column, and a null literal also lands on the String form, because a boolean parameter
   * cannot take null.
   */
  public void setAuricularFavorites(String ids, SQLiteDatabase db) { write("favoriteAuricular", ids, db); }
  /**
   * The boolean form writes the in-use column instead, so setAuricularFavorites(true, db) sets
   * useAuricularFavorites and leaves the favoriteAuricular id list as it was.
   */
  public void setAuricularFavorites(boolean inUse, SQLiteDatabase db) { write("useAuricularFavorites", inUse, db); }
  public void setDiagnosisFavorites(String ids, SQLiteDatabase db) { write("favoriteDiagnosis", ids, db); }
  public void setDiagnosisFavorites(boolean inUse, SQLiteDatabase db) { write("useDiagnosisFavorites", inUse, db); }
  public void setFormulaFavorites(String ids, SQLiteDatabase db) { write("favoriteFormulas", ids, db); }
  public void setFormulaFavorites(boolean inUse, SQLiteDatabase db) { write("useFormulaFavorites", inUse, db); }
  public void setHerbFavorites(String ids, SQLiteDatabase db) { write("favoriteHerbs", ids, db); }
  public void setHerbFavorites(boolean inUse, SQLiteDatabase db) { write("useHerbFavorites", inUse, db); }
  public void setPointFavorites(String ids, SQLiteDatabase db) { write("favoritePoints", ids, db); }
  public void setPointFavorites(boolean inUse, SQLiteDatabase db) { write("usePointsFavorites", inUse, db); }
  public void setTungFavorites(String ids, SQLiteDatabase db) { write("favoriteTung", ids, db); }
  public void setTungFavorites(boolean inUse, SQLiteDatabase db) { write("useTungFavorites", inUse, db); }
  // the point and Tung detail menus' toggles
  public void setAllPoints(boolean value, SQLiteDatabase db) { write("displayAllAdjacent", value, db); }
  /**
   * setAllPointsOn does the same write as setAllPoints and setDisplayAllAdjacent.
   */
  public void setAllPointsOn(boolean value, SQLiteDatabase db) { write("displayAllAdjacent", value, db); }
  /**
   * setMeridianOn and setMeridiansOn differ by one letter but write different columns: the first
   * writes showPointMeridians, read by isMeridianOn, and the second writes
   * showAdjacentPointMeridians, read by areMeridiansOn.
   */
  public void setMeridianOn(boolean value, SQLiteDatabase db) { write("showPointMeridians", value, db); }
  public void setMeridiansOn(boolean value, SQLiteDatabase db) { write("showAdjacentPointMeridians", value, db); }
}
