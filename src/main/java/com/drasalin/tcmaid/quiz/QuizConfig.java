/*
 * Parcelable holder for one quiz's settings: query strings, display text, two int fields, eight
 * boolean options and a list of selected ids. writeToParcel packs the booleans, ints and strings
 * into three arrays in a fixed order and then writes the id list. The Parcel constructor reads
 * them back in exactly that order and index layout, so both sides must change together.
 * QuizConfigCreator builds instances through that package-private constructor.
 */
package com.drasalin.tcmaid.quiz;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

public class QuizConfig implements Parcelable {
	/**
	 * Android looks up this static CREATOR field by name to rebuild a QuizConfig from a Parcel.
	 */
	public static final Creator<QuizConfig> CREATOR = new QuizConfigCreator();

	String sql;
	String select;
	String where;
	String randomWhere;
	String favoriteWhere;
	String question;
	String title;
	String category;
	int field;
	int auxField;
	boolean shuffle;
	boolean showAnswers;

	/**
	 * Starts as an empty list, but the Parcel constructor replaces it with the list it reads.
	 */
	ArrayList<Integer> selectedIds = new ArrayList<>();

	QuizConfig(Parcel p) {
		// Indices 0 to 7 follow the boolean array order in writeToParcel; reordering only one side
		// silently swaps options.
		boolean[] ba = p.createBooleanArray();
		this.shuffle = ba[0];
		this.showAnswers = ba[1];
		this.reviewMode = ba[2];
		this.favoritesOnly = ba[3];
		this.hintsEnabled = ba[4];
		this.randomOrder = ba[5];
		this.soundEnabled = ba[6];
		this.darkTheme = ba[7];

		// Index 0 is field and 1 is auxField, matching writeToParcel.
		int intArray[] = p.createIntArray();
		this.field = intArray[0];
		this.auxField = intArray[1];

		// Eight strings in writeToParcel order, with sql at index 0 and category at index 7.
		String strArray[] = p.createStringArray();
		this.sql = strArray[0];
		this.select = strArray[1];
		this.where = strArray[2];
		this.randomWhere = strArray[3];
		this.favoriteWhere = strArray[4];
		this.question = strArray[5];
		this.title = strArray[6];
		this.category = strArray[7];

		// The Integer class loader is passed so the boxed ids written by writeList can be read
		// back.
		selectedIds = p.readArrayList(Integer.class.getClassLoader());
		// writeToParcel never writes a null list, so a parcel it produced gives a list whose size
		// can be logged.
		Log.v("qc", String.format(Locale.getDefault(), "aArrary sz = %d", selectedIds.size()));
	}

	/**
	 * Sets every String except sql to empty, both ints to 0 and all eight options to false; sql
	 * stays null until setSql.
	 */
	public QuizConfig() {

		select = "";
		where = "";
		randomWhere = "";
		favoriteWhere = "";
		question = "";
		title = "";
		category = "";
		field = 0;
		auxField = 0;
		shuffle = false;
		showAnswers = false;
		reviewMode = false;
		favoritesOnly = false;
		hintsEnabled = false;
		randomOrder = false;
		soundEnabled = false;
		darkTheme = false;

	}

	// -- Options fields --
	public boolean isRandomOrder() { return randomOrder; }
	public void setRandomOrder(boolean randomOrder) { this.randomOrder = randomOrder; }

	/**
	 * Declared after their accessors; the order in which fields are declared does not affect the
	 * parcel, which follows the arrays.
	 */
	boolean reviewMode;
	boolean favoritesOnly;
	boolean hintsEnabled;
	boolean randomOrder;
	boolean soundEnabled;
	boolean darkTheme;

	public boolean isSoundEnabled() { return soundEnabled; }
	public void setSoundEnabled(boolean soundEnabled) { this.soundEnabled = soundEnabled; }
	public void setDarkTheme(boolean darkTheme) { this.darkTheme = darkTheme; }

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getSelect() {
		return select;
	}

	public void setSelect(String select) {
		this.select = select;
	}

	public String getWhere() {
		return where;
	}

	public void setWhere(String where) {
		this.where = where;
	}

	public String getRandomWhere() {
		return randomWhere;
	}

	public void setRandomWhere(String randomWhere) {
		this.randomWhere = randomWhere;
	}

	public String getFavoriteWhere() {
		return favoriteWhere;
	}

	public void setFavoriteWhere(String favoriteWhere) {
		this.favoriteWhere = favoriteWhere;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getField() {
		return field;
	}

	public int getAuxField() {
		return auxField;
	}

	public void setShowAnswers(boolean showAnswers) {
		this.showAnswers = showAnswers;
	}

	public boolean isReviewMode() { return reviewMode; }
	public void setReviewMode(boolean reviewMode) { this.reviewMode = reviewMode; }

	public boolean isFavoritesOnly() { return favoritesOnly; }
	public void setFavoritesOnly(boolean favoritesOnly) { this.favoritesOnly = favoritesOnly; }

	public void setHintsEnabled(boolean hintsEnabled) { this.hintsEnabled = hintsEnabled; }

	/**
	 * Logs the query and text fields and both ints at info level; the boolean options and
	 * selectedIds are not included.
	 */
	public void dumpState() {
		Log.i("QC:dump()", "sql  = " + sql);
		Log.i("QC:dump()", "select  = " + select);
		Log.i("QC:dump()", "where  = " + where);
		Log.i("QC:dump()", "randomWhere  = " + randomWhere);
		Log.i("QC:dump()", "favoriteWhere  = " + favoriteWhere);
		Log.i("QC:dump()", "question  = " + question);
		Log.i("QC:dump()", "title  = " + title);
		Log.i("QC:dump()", "category  = " + category);
		Log.i("QC:dump()", "field  = " + field);
		Log.i("QC:dump()", "auxField  = " + auxField);
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors or other special objects.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// strArray holds the eight boolean options, in the order the Parcel constructor reads them
		// back.
		boolean[] strArray = new boolean[] { this.shuffle, this.showAnswers, this.reviewMode, this.favoritesOnly, this.hintsEnabled, this.randomOrder, this.soundEnabled, this.darkTheme };
		int intArray[] = new int[] { this.field, this.auxField };
		String stringArray[] = new String[] { this.sql, this.select, this.where, this.randomWhere, this.favoriteWhere, this.question, this.title, this.category };

		dest.writeBooleanArray(strArray);
		dest.writeIntArray(intArray);
		dest.writeStringArray(stringArray);
		// A null list is replaced with an empty one before writing, so the reading side always
		// gets a list.
		if (selectedIds == null) {
			selectedIds = new ArrayList<>();
		}
		dest.writeList(selectedIds);
	}
}
