package com.drasalin.tcmaid.misc;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.Globals;
import com.drasalin.tcmaid.R;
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
import com.drasalin.tcmaid.database.SixChannelsQueries;
import com.drasalin.tcmaid.database.TongueQueries;
import com.drasalin.tcmaid.database.TungData;
import com.drasalin.tcmaid.database.TxProtocolQueries;
import com.drasalin.tcmaid.database.WristAnkleQueries;
import com.drasalin.tcmaid.database.ZangfuPathologyQueries;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.draw.ColorListener;
import com.drasalin.tcmaid.draw.HSVColorPickerDialog;
import com.drasalin.tcmaid.drive.DatabaseBackupManager;
import com.drasalin.tcmaid.drive.DriveHelper;
import com.drasalin.tcmaid.favorites.FavoriteIntroFragment;
import com.drasalin.tcmaid.network.DatabaseToolServlet;
import com.drasalin.tcmaid.network.TempDirMultiPartFilter;
import com.drasalin.tcmaid.search3.LocalSearchFragment;
import com.drasalin.tcmaid.search.SearchConfigFragment;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Timer;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.FilterMapping;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class SettingsFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, ColorListener
{
	// Database variables (members)
	AppSettings settingsDao;
	
	static SettingsFragment ActiveSettingsFragment;

	private boolean homeHandled = false;
	
	private static String serverAddress;
	
	Fragment currentFragment = null;
	View rootView;
	
	boolean trueValue = true;
	boolean falseValue = !trueValue;
	
	// User record counts
	int wristAnkleCount;
	int txProtocolCount;
	int scalpCount;
	int sixStagesCount;
	int tungCount;
	int pointsCount;
	int pulseCount;
	int tcmNutritionCount;
	int tongueCount;
	int herbsCount;
	int formulasCount;
	int diagnosisCount;
	int auricularCount;
	
	int cursorValue98;
	int cursorValue99;
	int cursorValue100;
	int cursorValue101;
	int cursorValue102;
	int cursorValue103;
	int cursorValue104;
	int cursorValue105;
	int cursorValue106;
	int cursorValue107;

	CheckedTextView auricularCheck;
	CheckedTextView herbImageCheck;
	CheckedTextView pointImageCheck;
	CheckedTextView pulseDiagImageCheck;
	CheckedTextView tungImageCheck;
	CheckedTextView wristAnkleImageCheck;
	
	CheckedTextView editCapCheck;
	CheckedTextView correctionCheck;
	CheckedTextView allowQuickAddCheck;
	CheckedTextView allowSearchPopupCheck;
	CheckedTextView hideLeftRightArrowsCheck;
	CheckedTextView displayAllAdjacentCheck;
	CheckedTextView pointDotColorCheck;
	CheckedTextView pointNamesCheck;
	CheckedTextView tungNamesCheck;
	TextView fontChoiceLabel;
	CheckedTextView traditionalOrderingCheck;
	CheckedTextView usePointsLabelCheck;
	CheckedTextView showPointMeridiansCheck;
	CheckedTextView showAdjacentMeridiansCheck;
	CheckedTextView showChineseFormulaListCheck;
	CheckedTextView showChineseHerbListCheck;
	CheckedTextView showChinesePointListCheck;
	CheckedTextView showChineseTungListCheck;
	CheckedTextView showKoreanPointListCheck;
	CheckedTextView showEnglishPointListCheck;
	CheckedTextView showEnglishTungListCheck;
	CheckedTextView showJapanesePointNameCheck;
	CheckedTextView identifyModifiedRecordsCheck;
	CheckedTextView retainListPositionCheck;
	CheckedTextView useLinearListsCheck;
	CheckedTextView useTabletDisplayCheck;
	CheckedTextView useTraditionalCharacterListCheck;
	CheckedTextView useHomeAsFavoriteCheck;
	CheckedTextView adviseNetworkStatusCheck;
	CheckedTextView showNccaomHerbsCheck;
	CheckedTextView showNccaomFormulasCheck;
	CheckedTextView showCabHerbsCheck;
	CheckedTextView showCabFormulasCheck;
	CheckedTextView showCabPulsesCheck;
	CheckedTextView coloredHerbsCheck;
	
	Button coldHerbsButton;
	Button coolHerbsButton;
	Button neutralHerbsButton;
	Button warmHerbsButton;
	Button hotHerbsButton;
	
	int coldHerbColor;
	int coolHerbColor;
	int neutralHerbColor;
	int warmHerbColor;
	int hotHerbColor;

	TextView formulaDisplayLabel;
	TextView herbDisplayLabel;
	TextView pointDisplayLabel;
	TextView tungDisplayLabel;
	TextView pulseDisplayLabel;
	
	Button resetSettingsButton;
	Button resetImagesButton;
	Button selectedColorButton;
	
	TextView createFavoritesLabel;
	TextView createShareByEmailLabel;
	
	CheckedTextView backupDbCheck;
	CheckedTextView restoreDbCheck;
	CheckedTextView privacyCheck;
	CheckedTextView enableWlanCheck;	
	
	TextView localAddressCaption;
	TextView localAddressLabel;
	
	Button factorySettingsButton;
	
	TextView randomValueLabel;
	
	SeekBar seekBar;
	
	SQLiteDatabase database;

	// Search, display and remove labels for the user records
	TextView searchAuricularLabel;
	TextView searchDiagnosisLabel;
	TextView searchFormulasLabel;
	TextView searchHerbsLabel;
	TextView searchPointsLabel;
	TextView searchPulseDiagLabel;
	TextView searchScalpLabel;
	TextView searchSixStagesLabel;
	TextView searchTcmNutritionLabel;
	TextView searchTongueDiagLabel;
	TextView searchTungLabel;
	TextView searchTxProtocolLabel;
	TextView searchWristAnkleLabel;

	TextView displayAuricularLabel;
	TextView displayDiagnosisLabel;
	TextView displayFormulasLabel;
	TextView displayHerbsLabel;
	TextView displayPointsLabel;
	TextView displayPulseDiagLabel;
	TextView displayScalpLabel;
	TextView displayTxProtocolLabel;
	TextView displayTongueDiagLabel;
	TextView displayTungLabel;
	
	TextView displaySixStagesLabel;
	TextView displayTcmNutritionLabel;
	TextView displayWristAnkleLabel;
	
	TextView removeAuricularLabel;
	TextView removeDiagnosisLabel;
	TextView removeFormulasLabel;
	TextView removeHerbsLabel;
	TextView removePointsLabel;
	TextView removePulseDiagLabel;
	TextView removeScalpLabel;
	TextView removeSixStagesLabel;
	TextView removeTcmNutritionLabel;
	TextView removeTongueDiagLabel;
	TextView removeTungLabel;
	TextView removeTxProtocolLabel;
	TextView removeWristAnkleLabel;
	
	// Backup members
	DatabaseBackupManager driveBackupManager;
	
	Timer timer = new Timer();
	int driveStep;


	Handler.Callback handlerCallback = new BackupProgressHandler(this);
	
	static Handler uiHandler;
		
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Open the database
		openDatabase();

    	// Setup the orientation
    	if (Globals.isDataReady)
    	{
    		int orientationRequested = AppUtils.resolveOrientation(getActivity(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    		if (orientationRequested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else if (orientationRequested == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
            	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
    	}

		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.settings_detailed, container, false);

		// Set the Title
		getActivity().setTitle("System Settings");			
		
		// Set the Check changed events for Image settings
		auricularCheck = (CheckedTextView) rootView.findViewById(R.id.image_auricular);
		auricularCheck.setOnClickListener(new CheckToggleListener(this));
		
		herbImageCheck = (CheckedTextView) rootView.findViewById(R.id.image_herb);
		herbImageCheck.setOnClickListener(new ToggleCheckClickListener(this));
		
		pointImageCheck = (CheckedTextView) rootView.findViewById(R.id.image_point);
		pointImageCheck.setOnClickListener(new PointImageClickListener(this));
		
		pulseDiagImageCheck = (CheckedTextView) rootView.findViewById(R.id.image_pulsediag);
		pulseDiagImageCheck.setOnClickListener(new PulseDiagImageClickListener(this));
		
		tungImageCheck = (CheckedTextView) rootView.findViewById(R.id.image_tung);
		tungImageCheck.setOnClickListener(new TungImageClickListener(this));
		
		wristAnkleImageCheck = (CheckedTextView) rootView.findViewById(R.id.image_wristankle);
		wristAnkleImageCheck.setOnClickListener(new WristAnkleImageClickListener(this));
		
		// Search user label buttons
		searchAuricularLabel = (TextView) rootView.findViewById(R.id.search_auricular);
		// Setup the click listener for the searchAuricularLabel.
        searchAuricularLabel.setOnClickListener(new SearchAuricularClickListener(this));
        
		searchDiagnosisLabel = (TextView) rootView.findViewById(R.id.search_diagnosis);
		// Setup the click listener for the searchDiagnosisLabel.
		searchDiagnosisLabel.setOnClickListener(new SearchDiagnosisClickListener(this));
        
        searchFormulasLabel = (TextView) rootView.findViewById(R.id.search_formulas);
		// Setup the click listener for the searchFormulasLabel.
		searchFormulasLabel.setOnClickListener(new SearchFormulasClickListener(this));
        
        searchHerbsLabel = (TextView) rootView.findViewById(R.id.search_herbs);
		// Setup the click listener for the searchHerbsLabel.
		searchHerbsLabel.setOnClickListener(new BackupViewClickListener(this));
		
        searchPointsLabel = (TextView) rootView.findViewById(R.id.search_points);
        // Setup the click listener for the searchPointsLabel.
        searchPointsLabel.setOnClickListener(new BackupRefreshClickListener(this));

        searchPulseDiagLabel = (TextView) rootView.findViewById(R.id.search_pulsediag);
		// Setup the click listener for the searchPulseDiagLabel.
		searchPulseDiagLabel.setOnClickListener(new SecondaryActionClickListener(this));
		
        searchScalpLabel = (TextView) rootView.findViewById(R.id.search_scalp);
		// Setup the click listener for the searchScalpLabel.
		searchScalpLabel.setOnClickListener(new PrimaryActionClickListener(this));
        
        searchSixStagesLabel = (TextView) rootView.findViewById(R.id.search_sixstages);
		// Setup the click listener for the searchSixStagesLabel.
        searchSixStagesLabel.setOnClickListener(new SearchSixStagesClickListener(this));
        
        searchTcmNutritionLabel = (TextView) rootView.findViewById(R.id.search_tcmnutrition);
		// Setup the click listener for the searchTcmNutritionLabel.
        searchTcmNutritionLabel.setOnClickListener(new SearchTcmNutritionClickListener(this));
        if (!Globals.hasCompareData)
        	searchTcmNutritionLabel.setVisibility(View.GONE);
        
        searchTongueDiagLabel = (TextView) rootView.findViewById(R.id.search_tonguediag);
		searchTongueDiagLabel.setOnClickListener(new SearchTongueDiagClickListener(this));
		if (!Globals.firstRun)
			searchTongueDiagLabel.setVisibility(View.GONE);
        
        searchTungLabel = (TextView) rootView.findViewById(R.id.search_tung);
		searchTungLabel.setOnClickListener(new SearchTungClickListener(this));
        
        searchTxProtocolLabel = (TextView) rootView.findViewById(R.id.search_txprotocol);
        searchTxProtocolLabel.setOnClickListener(new SearchTxProtocolClickListener(this));
        
        searchWristAnkleLabel = (TextView) rootView.findViewById(R.id.search_wristankle);
        searchWristAnkleLabel.setOnClickListener(new SearchWristAnkleClickListener(this));
        
        // Display User Records Labels
        displayAuricularLabel = (TextView) rootView.findViewById(R.id.display_auricular);
        // Setup the click listener for the displayAuricularLabel.
        displayAuricularLabel.setOnClickListener(new ButtonOneClickListener(this));
        
        displayDiagnosisLabel = (TextView) rootView.findViewById(R.id.display_diagnosis);
        // Setup the click listener for the displayDiagnosisLabel.
        displayDiagnosisLabel.setOnClickListener(new ButtonTwoClickListener(this));
        
        displayFormulasLabel = (TextView) rootView.findViewById(R.id.display_formulas);
        // Setup the click listener for the displayFormulasLabel.
        displayFormulasLabel.setOnClickListener(new ButtonThreeClickListener(this));
        
        displayHerbsLabel = (TextView) rootView.findViewById(R.id.display_herbs);
        // Setup the click listener for the displayHerbsLabel.
        displayHerbsLabel.setOnClickListener(new ButtonFourClickListener(this));
        
        displayPointsLabel = (TextView) rootView.findViewById(R.id.display_points);
        // Setup the click listener for the displayPointsLabel.
        displayPointsLabel.setOnClickListener(new DisplayPointsFieldsClickListener(this));
        
        displayPulseDiagLabel = (TextView) rootView.findViewById(R.id.display_pulsediag);
        // Setup the click listener for the displayPulseDiagLabel.
        displayPulseDiagLabel.setOnClickListener(new DisplayPulseDiagFieldsClickListener(this));
        
        displayScalpLabel = (TextView) rootView.findViewById(R.id.display_scalp);
        // Setup the click listener for the displayScalpLabel.
        displayScalpLabel.setOnClickListener(new DisplayScalpFieldsClickListener(this));
        
        displayTxProtocolLabel = (TextView) rootView.findViewById(R.id.display_txprotocol);
        // Setup the click listener for the displayTxProtocolLabel.
        displayTxProtocolLabel.setOnClickListener(new DisplayTxProtocolFieldsClickListener(this));
        
        displayTongueDiagLabel = (TextView) rootView.findViewById(R.id.display_tonguediag);
        // Setup the click listener for the displayTongueDiagLabel.
		displayTongueDiagLabel.setOnClickListener(new DisplayTongueDiagFieldsClickListener(this));
		if (!Globals.firstRun)
			displayTongueDiagLabel.setVisibility(View.GONE);
        
        displayTungLabel = (TextView) rootView.findViewById(R.id.display_tung);
        // Setup the click listener for the displayTungLabel.
        displayTungLabel.setOnClickListener(new DisplayTungFieldsClickListener(this));
        
        displaySixStagesLabel = (TextView) rootView.findViewById(R.id.display_sixstages);
        displaySixStagesLabel.setOnClickListener(new DisplaySixStagesFieldsClickListener(this));
        
        displayTcmNutritionLabel = (TextView) rootView.findViewById(R.id.display_tcmnutrition);
        // Setup the click listener for the displayTcmNutritionLabel.
        displayTcmNutritionLabel.setOnClickListener(new DisplayTcmNutritionFieldsClickListener(this));
        if (!Globals.hasCompareData)
        	displayTcmNutritionLabel.setVisibility(View.GONE);
        
        displayWristAnkleLabel = (TextView) rootView.findViewById(R.id.display_wristankle);
        // Setup the click listener for the displayWristAnkleLabel.
        displayWristAnkleLabel.setOnClickListener(new DisplayWristAnkleFieldsClickListener(this));
        
        
        // Top Level User Records Labels
        removeAuricularLabel = (TextView) rootView.findViewById(R.id.remove_auricular);
		auricularCount = DatabaseHelper.queryInt(AuricularQueries.buildUserCountAltQuery(), database);
		removeAuricularLabel.setText(String.format(Locale.getDefault(), "Auricular Table [%d record%s]", auricularCount, (auricularCount == 1 ? "" : "s")));
        // Setup the click listener for the removeAuricularLabel.
		removeAuricularLabel.setOnClickListener(new RemoveAuricularClickListener(this));
        
        removeDiagnosisLabel = (TextView) rootView.findViewById(R.id.remove_diagnosis);
		diagnosisCount = DatabaseHelper.queryInt(ZangfuPathologyQueries.getUserCountSelectBackup(), database);
		removeDiagnosisLabel.setText(String.format(Locale.getDefault(), "Diagnosis Table [%d record%s]", diagnosisCount, (diagnosisCount == 1 ? "" : "s")));
        // Setup the click listener for the removeDiagnosisLabel.
		removeDiagnosisLabel.setOnClickListener(new RemoveDiagnosisClickListener(this));
        
        removeFormulasLabel = (TextView) rootView.findViewById(R.id.remove_formulas);
		formulasCount = DatabaseHelper.queryInt(FormulaQueries.countUserFormulasSqlAlt(), database);
		removeFormulasLabel.setText(String.format(Locale.getDefault(), "Formulas Table [%d record%s]", formulasCount, (formulasCount == 1 ? "" : "s")));
        // Setup the click listener for the removeFormulasLabel.
		removeFormulasLabel.setOnClickListener(new RemoveFormulasClickListener(this));
        
        removeHerbsLabel = (TextView) rootView.findViewById(R.id.remove_herbs);
		herbsCount = DatabaseHelper.queryInt(MateriaMedicaQueries.countUserSqlSpaced(), database);
		removeHerbsLabel.setText(String.format(Locale.getDefault(), "Herbs Table [%d record%s]", herbsCount, (herbsCount == 1 ? "" : "s")));
        // Setup the click listener for the removeHerbsLabel.
		removeHerbsLabel.setOnClickListener(new RemoveHerbsClickListener(this));
        
        removePointsLabel = (TextView) rootView.findViewById(R.id.remove_points);
		pointsCount = DatabaseHelper.queryInt(PointQueries.countUserPointsQuery(), database);
		removePointsLabel.setText(String.format(Locale.getDefault(), "Points Table [%d record%s]", pointsCount, (pointsCount == 1 ? "" : "s")));
        // Setup the click listener for the removePointsLabel.
		removePointsLabel.setOnClickListener(new RemovePointsClickListener(this));
        
        removePulseDiagLabel = (TextView) rootView.findViewById(R.id.remove_pulsediag);
		pulseCount = DatabaseHelper.queryInt(PulseDiagRepository.buildCountUserRecordsQuery(), database);
		removePulseDiagLabel.setText(String.format(Locale.getDefault(), "Pulse Diagnosis Table [%d record%s]", pulseCount, (pulseCount == 1 ? "" : "s")));
        // Setup the click listener for the removePulseDiagLabel.
		removePulseDiagLabel.setOnClickListener(new RemovePulseDiagClickListener(this));
        
        removeTcmNutritionLabel = (TextView) rootView.findViewById(R.id.remove_tcmnutrition);
		tcmNutritionCount = DatabaseHelper.queryInt(NutritionQueries.userCountAltQuery(), database);
		removeTcmNutritionLabel.setText(String.format(Locale.getDefault(), "TCM Nutrition Table [%d record%s]", tcmNutritionCount, (tcmNutritionCount == 1 ? "" : "s")));
        // Setup the click listener for the removeTcmNutritionLabel.
		removeTcmNutritionLabel.setOnClickListener(new RemoveTcmNutritionClickListener(this));
		if (!Globals.hasCompareData)
			removeTcmNutritionLabel.setVisibility(View.GONE);
        
        removeTongueDiagLabel = (TextView) rootView.findViewById(R.id.remove_tonguediag);
		tongueCount = DatabaseHelper.queryInt(TongueQueries.countUserRecordsTotalQuery(), database);
		removeTongueDiagLabel.setText(String.format(Locale.getDefault(), "Tongue Diagnosis Table [%d record%s]", tongueCount, (tongueCount == 1 ? "" : "s")));
        // Setup the click listener for the removeTongueDiagLabel.
		removeTongueDiagLabel.setOnClickListener(new RemoveTongueDiagClickListener(this));
		if (!Globals.firstRun)
			removeTongueDiagLabel.setVisibility(View.GONE);
    	        
        removeTungLabel = (TextView) rootView.findViewById(R.id.remove_tung);
		tungCount = DatabaseHelper.queryInt(TungData.countUserTungQuery(), database);
		removeTungLabel.setText(String.format(Locale.getDefault(), "Master Tung Table [%d record%s]", tungCount, (tungCount == 1 ? "" : "s")));
        // Setup the click listener for the removeTungLabel.
		removeTungLabel.setOnClickListener(new RemoveTungClickListener(this));
        
        removeScalpLabel = (TextView) rootView.findViewById(R.id.remove_scalp);
		scalpCount = DatabaseHelper.queryInt(ScalpQueries.buildUserCountQueryCopy(), database);
		removeScalpLabel.setText(String.format(Locale.getDefault(), "Scalp Table [%d record%s]", scalpCount, (scalpCount == 1 ? "" : "s")));
        // Setup the click listener for the removeScalpLabel.
		removeScalpLabel.setOnClickListener(new RemoveScalpClickListener(this));
    	
        removeSixStagesLabel = (TextView) rootView.findViewById(R.id.remove_sixstages);
		sixStagesCount = DatabaseHelper.queryInt(SixChannelsQueries.countUserSixChannelsTotal(), database);
		removeSixStagesLabel.setText(String.format(Locale.getDefault(), "Six Stages Table [%d record%s]", sixStagesCount, (sixStagesCount == 1 ? "" : "s")));
        // Setup the click listener for the removeSixStagesLabel.
		removeSixStagesLabel.setOnClickListener(new RemoveSixStagesClickListener(this));
        
        removeTxProtocolLabel = (TextView) rootView.findViewById(R.id.remove_txprotocol);
		txProtocolCount = DatabaseHelper.queryInt(TxProtocolQueries.countUserRecordsAll(), database);
		removeTxProtocolLabel.setText(String.format(Locale.getDefault(), "Tx Protocol Table [%d record%s]", txProtocolCount, (txProtocolCount == 1 ? "" : "s")));
        // Setup the click listener for the removeTxProtocolLabel.
		removeTxProtocolLabel.setOnClickListener(new RemoveTxProtocolClickListener(this));
        
        removeWristAnkleLabel = (TextView) rootView.findViewById(R.id.remove_wristankle);
		wristAnkleCount = DatabaseHelper.queryInt(WristAnkleQueries.countUserRecordsQuery(), database);
		removeWristAnkleLabel.setText(String.format(Locale.getDefault(), "WristAnkle Table [%d record%s]", wristAnkleCount, (wristAnkleCount == 1 ? "" : "s")));
        // Setup the click listener for the removeWristAnkleLabel.
		removeWristAnkleLabel.setOnClickListener(new RemoveWristAnkleClickListener(this));
        
        
        // Set the check change event listeners for the Misc Settings

        editCapCheck = (CheckedTextView) rootView.findViewById(R.id.edit_cap);
		editCapCheck.setOnClickListener(new EditCapClickListener(this));
		
		correctionCheck = (CheckedTextView) rootView.findViewById(R.id.edit_correction);
		correctionCheck.setOnClickListener(new CorrectionClickListener(this));
		
		allowQuickAddCheck = (CheckedTextView) rootView.findViewById(R.id.edit_allowquickadd);
		allowQuickAddCheck.setOnClickListener(new AllowQuickAddClickListener(this));
		
		allowSearchPopupCheck = (CheckedTextView) rootView.findViewById(R.id.edit_allowsearchpopup);
		allowSearchPopupCheck.setOnClickListener(new AllowSearchPopupClickListener(this));
		
		hideLeftRightArrowsCheck = (CheckedTextView) rootView.findViewById(R.id.hide_leftrightarrows);
		hideLeftRightArrowsCheck.setOnClickListener(new HideArrowsClickListener(this));
		
		displayAllAdjacentCheck = (CheckedTextView) rootView.findViewById(R.id.edit_displayalladjacent);
		displayAllAdjacentCheck.setOnClickListener(new DisplayAllAdjacentClickListener(this));
		
		showAdjacentMeridiansCheck = (CheckedTextView) rootView.findViewById(R.id.edit_showadjacentpointmeridians);
		showAdjacentMeridiansCheck.setOnClickListener(new ShowAdjacentMeridiansClickListener(this));
		
		pointDotColorCheck = (CheckedTextView) rootView.findViewById(R.id.edit_pointdotcolor);
		pointDotColorCheck.setOnClickListener(new PointDotColorClickListener(this));
		
		pointNamesCheck = (CheckedTextView) rootView.findViewById(R.id.edit_pointnames);
		pointNamesCheck.setOnClickListener(new PointNamesClickListener(this));
		
		tungNamesCheck = (CheckedTextView) rootView.findViewById(R.id.edit_tungnames);
		tungNamesCheck.setOnClickListener(new TungNamesClickListener(this));
		
		traditionalOrderingCheck = (CheckedTextView) rootView.findViewById(R.id.edit_traditionalordering);
		traditionalOrderingCheck.setOnClickListener(new TraditionalOrderingClickListener(this));
		
		usePointsLabelCheck = (CheckedTextView) rootView.findViewById(R.id.edit_usepointslabel);
		usePointsLabelCheck.setOnClickListener(new UsePointsLabelClickListener(this));
		
		showPointMeridiansCheck = (CheckedTextView) rootView.findViewById(R.id.edit_showpointmeridians);
		showPointMeridiansCheck.setOnClickListener(new ShowPointMeridiansClickListener(this));
		
		fontChoiceLabel = (TextView) rootView.findViewById(R.id.fontChoice);
		fontChoiceLabel.setVisibility(View.GONE);
		fontChoiceLabel.setOnClickListener(new FontChoiceClickListener(this));
		
		showChineseFormulaListCheck = (CheckedTextView) rootView.findViewById(R.id.edit_showchineseformulalist);
		showChineseFormulaListCheck.setVisibility(View.GONE);
		showChineseFormulaListCheck.setOnClickListener(new ChineseFormulaListClickListener(this));
		
		showChineseHerbListCheck = (CheckedTextView) rootView.findViewById(R.id.edit_showchineseherblist);
		showChineseHerbListCheck.setVisibility(View.GONE);
		showChineseHerbListCheck.setOnClickListener(new ChineseHerbListClickListener(this));
				
		showChinesePointListCheck = (CheckedTextView) rootView.findViewById(R.id.edit_showchinesepointlist);
		showChinesePointListCheck.setVisibility(View.GONE);
		showChinesePointListCheck.setOnClickListener(new ChinesePointListClickListener(this));

		showKoreanPointListCheck = (CheckedTextView) rootView.findViewById(R.id.edit_showkoreanpointlist);
		showKoreanPointListCheck.setVisibility(View.GONE);
		showKoreanPointListCheck.setOnClickListener(new KoreanPointListClickListener(this));
				
		showEnglishPointListCheck = (CheckedTextView) rootView.findViewById(R.id.edit_showenglishpointlist);
		showEnglishPointListCheck.setVisibility(View.GONE);
		showEnglishPointListCheck.setOnClickListener(new EnglishPointListClickListener(this));
				
		showChineseTungListCheck = (CheckedTextView) rootView.findViewById(R.id.edit_showchinesetunglist);
		showChineseTungListCheck.setVisibility(View.GONE);
		showChineseTungListCheck.setOnClickListener(new ChineseTungListClickListener(this));
				
		showEnglishTungListCheck = (CheckedTextView) rootView.findViewById(R.id.edit_showenglishtunglist);
		showEnglishTungListCheck.setVisibility(View.GONE);
		showEnglishTungListCheck.setOnClickListener(new EnglishTungListClickListener(this));
		
		showJapanesePointNameCheck = (CheckedTextView) rootView.findViewById(R.id.edit_showjapanesepointname);
		showJapanesePointNameCheck.setOnClickListener(new JapanesePointNameClickListener(this));

				
		identifyModifiedRecordsCheck = (CheckedTextView) rootView.findViewById(R.id.edit_identifymodifiedrecords);
		identifyModifiedRecordsCheck.setOnClickListener(new IdentifyModifiedClickListener(this));
		
		retainListPositionCheck = (CheckedTextView) rootView.findViewById(R.id.edit_retainlistposition);
		retainListPositionCheck.setOnClickListener(new RetainListPositionClickListener(this));

		useLinearListsCheck = (CheckedTextView) rootView.findViewById(R.id.edit_uselinearlists);
		useLinearListsCheck.setOnClickListener(new LinearListsClickListener(this));
				
		useTabletDisplayCheck = (CheckedTextView) rootView.findViewById(R.id.use_tablet_display);
		useTabletDisplayCheck.setOnClickListener(new TabletDisplayClickListener(this));
				
		if (AppUtils.getScreenSizeInches(getActivity().getWindowManager()) < 6)
			useTabletDisplayCheck.setVisibility(View.GONE);
		
		useTraditionalCharacterListCheck = (CheckedTextView) rootView.findViewById(R.id.edit_usetraditionalcharacterlist);
		useTraditionalCharacterListCheck.setOnClickListener(new TraditionalCharacterClickListener(this));
		
		useHomeAsFavoriteCheck = (CheckedTextView) rootView.findViewById(R.id.use_homeasfavorite);
		useHomeAsFavoriteCheck.setOnClickListener(new HomeAsFavoriteClickListener(this));
		
		TextView networkStatusLbl = (TextView) rootView.findViewById(R.id.networkstatusLbl);
		networkStatusLbl.setVisibility(View.GONE);
		adviseNetworkStatusCheck = (CheckedTextView) rootView.findViewById(R.id.advisenetworkstatus);
		adviseNetworkStatusCheck.setOnClickListener(new NetworkStatusClickListener(this));
		adviseNetworkStatusCheck.setVisibility(View.GONE);
		settingsDao.setAdviseNetworkStatus(falseValue, database);
		
		createFavoritesLabel = (TextView) rootView.findViewById(R.id.createfavorites);
		createFavoritesLabel.setOnClickListener(new CreateFavoritesClickListener(this));
		
		createShareByEmailLabel = (TextView) rootView.findViewById(R.id.createsharebyemail);
		createShareByEmailLabel.setOnClickListener(new ShareByEmailClickListener(this));

		showNccaomHerbsCheck = (CheckedTextView) rootView.findViewById(R.id.edit_shownccaomherbs);
		showNccaomHerbsCheck.setVisibility(View.VISIBLE);
		showNccaomHerbsCheck.setOnClickListener(new NccaomHerbsClickListener(this));
		
		showNccaomFormulasCheck = (CheckedTextView) rootView.findViewById(R.id.edit_shownccaomformulas);
		showNccaomFormulasCheck.setVisibility(View.VISIBLE);
		showNccaomFormulasCheck.setOnClickListener(new NccaomFormulasClickListener(this));

		showCabHerbsCheck = (CheckedTextView) rootView.findViewById(R.id.edit_showcabherbs);
		showCabHerbsCheck.setVisibility(View.VISIBLE);
		showCabHerbsCheck.setOnClickListener(new CabHerbsClickListener(this));
		
		showCabFormulasCheck = (CheckedTextView) rootView.findViewById(R.id.edit_showcabformulas);
		showCabFormulasCheck.setVisibility(View.VISIBLE);
		showCabFormulasCheck.setOnClickListener(new CabFormulasClickListener(this));
		
		showCabPulsesCheck = (CheckedTextView) rootView.findViewById(R.id.edit_showcabpulses);
		showCabPulsesCheck.setVisibility(View.VISIBLE);
		showCabPulsesCheck.setOnClickListener(new CabPulsesClickListener(this));
		
		formulaDisplayLabel = (TextView) rootView.findViewById(R.id.formulaDisplay);
		formulaDisplayLabel.setOnClickListener(new FormulaNameModeClickListener(this));
		setDisplayLabel(5, settingsDao.getFormulaDisplayMode());
	
		herbDisplayLabel = (TextView) rootView.findViewById(R.id.herbDisplay);
		herbDisplayLabel.setOnClickListener(new HerbNameModeClickListener(this));
		setDisplayLabel(6, settingsDao.getHerbDisplayMode());
	
		pointDisplayLabel = (TextView) rootView.findViewById(R.id.pointDisplay);
		pointDisplayLabel.setOnClickListener(new PointNameModeClickListener(this));
		setDisplayLabel(7, settingsDao.getPointDisplayMode());
	
		tungDisplayLabel = (TextView) rootView.findViewById(R.id.tungDisplay);
		tungDisplayLabel.setOnClickListener(new TungNameModeClickListener(this));
		setDisplayLabel(8, settingsDao.getTungDisplayMode());
	
		pulseDisplayLabel = (TextView) rootView.findViewById(R.id.pulseDisplay);
		pulseDisplayLabel.setOnClickListener(new PulseNameModeClickListener(this));
		setDisplayLabel(15, settingsDao.getPulseDisplayMode());
		
		coloredHerbsCheck = (CheckedTextView) rootView.findViewById(R.id.coloredherbs);
		coloredHerbsCheck.setOnClickListener(new ColoredHerbsClickListener(this));
		coldHerbsButton = (Button) rootView.findViewById(R.id.coldherbs);
		coldHerbsButton.setOnClickListener(new ColdHerbColorClickListener(this));
		coolHerbsButton = (Button) rootView.findViewById(R.id.coolherbs);
		coolHerbsButton.setOnClickListener(new CoolHerbColorClickListener(this));
		neutralHerbsButton = (Button) rootView.findViewById(R.id.neutralherbs);
		neutralHerbsButton.setOnClickListener(new NeutralHerbColorClickListener(this));
		warmHerbsButton = (Button) rootView.findViewById(R.id.warmherbs);
		warmHerbsButton.setOnClickListener(new WarmHerbColorClickListener(this));
		hotHerbsButton = (Button) rootView.findViewById(R.id.hotherbs);
		hotHerbsButton.setOnClickListener(new HotHerbColorClickListener(this));
		
		factorySettingsButton = (Button) rootView.findViewById(R.id.factorysettings);
		factorySettingsButton.setOnClickListener(new FactorySettingsClickListener(this));
		
		resetSettingsButton = (Button) rootView.findViewById(R.id.resetsettings);
		resetSettingsButton.setOnClickListener(new ResetSettingsClickListener(this));
		
		resetImagesButton = (Button) rootView.findViewById(R.id.resetimages);
		resetImagesButton.setOnClickListener(new ResetImagesClickListener(this));
		
		backupDbCheck = (CheckedTextView) rootView.findViewById(R.id.backupdb);
		backupDbCheck.setOnClickListener(new BackupDbClickListener(this));
		
		restoreDbCheck = (CheckedTextView) rootView.findViewById(R.id.restoredb);
		restoreDbCheck.setEnabled(false);
		restoreDbCheck.setVisibility(View.INVISIBLE);
		restoreDbCheck.setOnClickListener(new RestoreDbClickListener(this));
		
		privacyCheck = (CheckedTextView) rootView.findViewById(R.id.privacy);
		privacyCheck.setEnabled(true);
		privacyCheck.setVisibility(View.VISIBLE);
		privacyCheck.setOnClickListener(new PrivacyClickListener(this));
		
		// Hide the Google Drive database maintenance controls
		if (Globals.hideShoppingCart || Globals.trialExpired)
		{
			TextView dbMaintLbl = (TextView) rootView.findViewById(R.id.dbMaintLbl);
			dbMaintLbl.setEnabled(false);
			dbMaintLbl.setVisibility(View.GONE);
			backupDbCheck.setEnabled(false);
			backupDbCheck.setVisibility(View.GONE);
			restoreDbCheck.setEnabled(false);
			restoreDbCheck.setVisibility(View.GONE);
			Globals.isWlanOn = trueValue;
		}
		
		enableWlanCheck = (CheckedTextView) rootView.findViewById(R.id.enablewlan);
		enableWlanCheck.setOnClickListener(new EnableWlanClickListener(this));
		
		localAddressCaption = (TextView) rootView.findViewById(R.id.localaddressLbl);
		localAddressLabel = (TextView) rootView.findViewById(R.id.localaddress);
		
		// Show the wireless local area network option only when it is available
		if (Globals.isWlanOn)
		{
			enableWlanCheck.setVisibility(View.VISIBLE);
			localAddressCaption.setVisibility(View.INVISIBLE);
			localAddressLabel.setVisibility(View.INVISIBLE);
		}
		else
		{
			enableWlanCheck.setVisibility(View.GONE);
			localAddressCaption.setVisibility(View.GONE);
			localAddressLabel.setVisibility(View.GONE);
		}
		
		randomValueLabel = (TextView) rootView.findViewById(R.id.randomvalue);
		randomValueLabel.setText(String.valueOf(settingsDao.getRandomValue()));
		
		seekBar = (SeekBar) rootView.findViewById(R.id.seek);
		seekBar.setProgress(settingsDao.getRandomValue());
		seekBar.setOnSeekBarChangeListener(this);
		
		// Reopen the database
		openDatabase();
        uiHandler = new Handler(handlerCallback);
        
		return rootView;
	}
	
	// When the enablewlan ToggleButton is pressed.
		protected void toggleWlanServer()
		{	
			if (Globals.isWlanOn)
			{
				Globals.wlanServerRunning = !Globals.wlanServerRunning;
				if (Globals.wlanServerRunning)
				{
					localAddressCaption.setVisibility(View.VISIBLE);
					localAddressCaption.setText("Address");
					localAddressLabel.setVisibility(View.VISIBLE);
					
					// Setup the webserver
					try 
					{
						serverAddress = "http://" + getLocalIpAddress() + ":" + Integer.toString(8080);
						localAddressLabel.setText(serverAddress);
						
						FilterHolder multiPartFilter = new FilterHolder(TempDirMultiPartFilter.class);
		                multiPartFilter.setInitParameter("deleteFiles", "true");
		                
		                // Create a ServletHandler...
		                ServletContextHandler servletHandler = new ServletContextHandler(ServletContextHandler.SESSIONS);
		                servletHandler.setContextPath( "/" );
		                servletHandler.addServlet(new ServletHolder(new DatabaseToolServlet()), "/*");
		                servletHandler.addFilter(multiPartFilter, "/files", FilterMapping.DEFAULT);
		                
		                // and a ResourceHandler
		                ResourceHandler resourceHandler = new ResourceHandler();
		                resourceHandler.setDirectoriesListed(true);
		                resourceHandler.setWelcomeFiles(new String[]{"index.html"});
		                resourceHandler.setResourceBase(Globals.httpRoot);
		               

		                HandlerCollection handlerCollection = new HandlerCollection();
                		handlerCollection.setHandlers(new org.eclipse.jetty.server.Handler[] {resourceHandler, servletHandler});

		                // Start the server listener at port 8080
		                Globals.jettyServer = new Server(8080);
		                Globals.jettyServer.setHandler(handlerCollection);
                        Globals.jettyServer.start();
					}
					catch (SocketException se)
					{ Log.e("SD:enableWlanCB_Click()", "server.start() SE: " + se.getLocalizedMessage()); onServerStartFailed(); }
					catch (IOException ioe)
					{ Log.e("SD:enableWlanCB_Click()", "server.start() IOE: " + ioe.getLocalizedMessage()); onServerStartFailed(); }
					catch (Exception e)
					{ Log.e("SD:enableWlanCB_Click()", "server.start()E: " + e.getLocalizedMessage()); onServerStartFailed(); }
				}	
				else
				{		
					try
					{
						Globals.jettyServer.stop();
					}
					catch (Exception e)
					{ Log.e("SD:enableWlanCB_Click()", "server.stop()E: " + e.getLocalizedMessage());	}
					
					localAddressLabel.setVisibility(View.INVISIBLE);
					localAddressCaption.setVisibility(View.INVISIBLE);
				}		
			}
			else
			{
				enableWlanCheck.setChecked(falseValue);
				
				AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
				alert.setTitle("Attention:");
				alert.setCanceledOnTouchOutside(false);
				alert.setCancelable(false);
				alert.setMessage("Database Maintenance utilizing WLAN is currently unavailable due to technical issues.");
				alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new BackupDialogDismissListener(this));
		    	alert.show();
			}		
		}
	
	   private void onServerStartFailed()
	   {
		      Globals.wlanServerRunning = falseValue;
		      enableWlanCheck.setChecked(falseValue);
		      localAddressLabel.setVisibility(View.INVISIBLE);
		      localAddressCaption.setVisibility(View.INVISIBLE);
	   }
	   
	   private String getLocalIpAddress()
	   {
		      try
		      {
		         for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
		         {
		            NetworkInterface intf = en.nextElement();
		            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
		            {
			               InetAddress inetAddress = enumIpAddr.nextElement();
			               String ip = inetAddress.getHostAddress();
			               if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address))
			               {
			                  Log.d("ip--::", ip);
			                  return ip;
			               }
		            }
		         }
		      }
		      catch (SocketException ex)
		      {
		         Log.e("SD:getLocalIpAddress()", ex.toString());
		      }
		      return null;
	   }
	   
	   /** Sign in to Google Drive */
		final void signInToGoogleDrive()
		{
			Log.d("goo-drive", "Requesting sign-in");
			
			GoogleSignInOptions signInOptions =
					new GoogleSignInOptions
							.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
							.requestEmail()
							.requestScopes(new Scope(Scopes.DRIVE_FILE))
							.build();
			
			GoogleSignInClient signInClient = GoogleSignIn.getClient(getActivity(), signInOptions);
			
			Intent intent = signInClient.getSignInIntent();
			
			startActivityForResult(intent, REQUEST_CODE_REST_SIGN_IN);
		}
	
		private static final int REQUEST_CODE_REST_SIGN_IN = 0;
		private static final int REQUEST_CODE_OPEN_ITEM = 1;
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			Log.d("goo-drive", String.format("requestCode = %d, resultCode = %d", requestCode, resultCode));
			
			switch(requestCode)
			{
				case REQUEST_CODE_REST_SIGN_IN:
					if (resultCode == getActivity().RESULT_OK && data != null)
					{
						Log.d("goo-drive", "Receive REQUEST_CODE_REST_SIGN_IN in onActivityResult() ");
						handleSignInIntent(data);
					}
					break;
				case REQUEST_CODE_OPEN_ITEM:
					if (resultCode == getActivity().RESULT_OK && data != null)
					{
						Uri uri = data.getData();
					}
					break;
			}
		
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		private void handleSignInIntent(Intent data)
		{
			GoogleSignIn.getSignedInAccountFromIntent(data)
					.addOnSuccessListener(
							googleAccount -> onGoogleSignedIn(googleAccount))
					.addOnFailureListener(
							error -> onGoogleSignInFailed(error));
		}
		
		private void onGoogleSignedIn(GoogleSignInAccount account)
		{
			Log.d("goo-drive", "Signed in as " + account.getEmail());
			
			GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(getActivity());
			
			GoogleAccountCredential google = GoogleAccountCredential.usingOAuth2(getContext(), Collections.singleton(Scopes.DRIVE_FILE));
			google.setSelectedAccount(googleAccount.getAccount());
			
			Drive googleDriveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), google)
					.setRootUrl(getString(R.string.drive_root_url))
					.setApplicationName(getString(R.string.raw_app_name))
					.build();
			
			DriveHelper driveHelper = new DriveHelper(googleDriveService);
			
			driveBackupManager = new DatabaseBackupManager(driveHelper, getActivity(), backupDbCheck, restoreDbCheck);
			driveBackupManager.setListingInProgress(true);
			
			driveStep = 0;
			timer.schedule(new DelayedMessageTask(11), 100, 1000);
			driveBackupManager.setStatusTimer(timer);
			driveBackupManager.findBackupFolder(getString(R.string.sUserDbFolder));
		}
		
		private void onGoogleSignInFailed(Exception e)
		{
			Log.w("goo-drive", "signInResult:failed code=" + e);
			if (driveBackupManager != null)
				driveBackupManager.setListingInProgress(false);
			backupDbCheck.setText(getString(R.string.signInFailed));
			timer.cancel();
			timer = new Timer();
			timer.schedule(new DelayedMessageTask(12), 100);
		}
			
	@Override
	public void onStart()
	{
		super.onStart();

	}
	
	// onConfigurationChanged()
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{    
		super.onConfigurationChanged(newConfig);
	    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
	    {
	    	
	    }
	    else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
	    {

	    }
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		closeDatabase();
		
		if (timer != null)
			timer.cancel();
		
		try 
		{
			AppUtils.recycleViewTree(rootView.findViewById(R.id.RootView));
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		System.gc();
	}
	
	@Override
    public void onPause()
	{
        super.onPause();

        FragmentBaseClass.startSplashTimer();

		closeDatabase();
    }

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (FragmentBaseClass.timerActive)
			Log.d("ForeBackCheck","Returned from background");
		
		FragmentBaseClass.cancelSplashTimer();

		openDatabase();
		
		refreshSettingsFromDb();
	}
	
	protected void showFontSizeDialog()
	{
    	final CharSequence[] items =
    	{
    			"Default","Large","Larger"

    	};

    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle("Font Size ...");
    	builder.setSingleChoiceItems(items, settingsDao.getFontSize(), new ChoiceNotifyListener(this));

    	AlertDialog alert = builder.create();
    	alert.show();
	}
	
	protected void showHerbOrderDialog()
	{
    	final CharSequence[] items =
    	{
    		"Pinyin w/Simplified Characters", "Pinyin w/Traditional Characters", "English", "Pharmaceutical", "Composite w/Simplified Characters", "Composite w/Traditional Characters"
    	};

    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle("Display Herbs by ...");
    	builder.setSingleChoiceItems(items, settingsDao.getHerbDisplayMode(), new OptionSelectListenerB(this));

    	AlertDialog alert = builder.create();
    	alert.show();
	}
	
	protected void showFormulaOrderDialog()
	{
    	final CharSequence[] items =
    	{
    		"Pinyin w/Simplified Characters", "Pinyin w/Traditional Characters", "English", "Composite w/Simplified Characters", "Composite w/Traditional Characters"
    	};

    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle("Display Formulas by ...");
    	builder.setSingleChoiceItems(items, settingsDao.getFormulaDisplayMode(), new OptionSelectListenerA(this));

    	AlertDialog alert = builder.create();
    	alert.show();
	}
	
	protected void showPulseOrderDialog()
	{
    	final CharSequence[] items =
    	{
    		"Pinyin w/Simplified Characters", "Pinyin w/Traditional Characters", "English", "Composite w/Simplified Characters", "Composite w/Traditional Characters"
    	};

    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle("Display Pulses by ...");
    	builder.setSingleChoiceItems(items, settingsDao.getPulseDisplayMode(), new OptionSelectListenerE(this));

    	AlertDialog alert = builder.create();
    	alert.show();
	}

	protected void showPointOrderDialog()
	{
    	final CharSequence[] items =
    	{
    		"Pinyin w/Simplified Characters", "Pinyin w/Traditional Characters", "English", "Composite w/Simplified Characters", "Composite w/Traditional Characters", "Pinyin w/Korean Characters"

    	};

    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle("Display Points by ...");
    	builder.setSingleChoiceItems(items, settingsDao.getPointDisplayMode(), new OptionSelectListenerC(this));

    	AlertDialog alert = builder.create();
    	alert.show();
	}
	
	protected void showTungOrderDialog()
	{
    	final CharSequence[] items =
    	{
    		"Pinyin w/Simplified Characters", "Pinyin w/Traditional Characters", "English", "Composite w/Simplified Characters", "Composite w/Traditional Characters"
    	};

    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle("Display Points by ...");
    	builder.setSingleChoiceItems(items, settingsDao.getTungDisplayMode(), new OptionSelectListenerD(this));

    	AlertDialog alert = builder.create();
    	alert.show();
	}
	
	//     D R I V E   S Y N C   B A C K U P   S T A R T S   H E R E  ///////////////////////////////////////////////////////////////////////
	
	protected void onBackupClicked()
	{
		String backupCheckText = backupDbCheck.getText().toString();
		String refreshNoteText = getString(R.string.refreshNote);
		
		if (backupCheckText.contains(getString(R.string.connectingNote)))
		{
			// Do nothing
			Log.d("goo-drive", "Still connecting to Google Drive.");
		}
		else if (backupCheckText.equalsIgnoreCase(refreshNoteText))
		{
			if ((driveBackupManager != null) && driveBackupManager.getListingInProgress())
			{
				// Retry Connection
				backupDbCheck.setText(getString(R.string.backupNote));
				backupDbCheck.setChecked(false);
				timer.cancel();
				timer = new Timer();
				timer.schedule(new DelayedMessageTask(10), 100);
				driveBackupManager.listBackupFiles(getString(R.string.sUserDbFolder));
			}
			else
			{
				new AlertDialog.Builder(getActivity())
						.setIcon(R.drawable.icon)
						.setTitle("Warning!")
						.setMessage("To perform backup and restore of your user database you need to be connected to your Google Drive account.\n\nTo connect:\n1) Click on \"Connect\",\n2) Select your Google Account in the next dialog.")
						.setPositiveButton("Connect", new ConditionalStartListener(this))
						.setNegativeButton("Cancel", new CancelPrimaryCheckListener(this))
						.create()
						.show();
			}
		}
		else
		{
			// Remove the oldest backups once there are 3 or more.
			if ((driveBackupManager.getListingInProgress()) && (driveBackupManager.getBackupsFound()) &&
					(driveBackupManager.getParentId() != null) && (driveBackupManager.getBackupCount() >= 3))
			{
				driveBackupManager.removeOldestBackups();
			}
			
			new AlertDialog.Builder(getActivity())
					.setIcon(R.drawable.icon)
					.setTitle("Warning!")
					.setMessage("Are you sure you want to backup the user database?")
					.setPositiveButton("Backup", new DatabaseExportListener(this))
					.setNegativeButton("Cancel", new DismissPrimaryCheckListener(this))
					.create()
					.show();
		}
	}
	
	public void backupToSdCard()
	{
		try
		{
			String inFileName = getActivity().getDatabasePath(getString(R.string.tcmUserDatabase)).getPath();
			File myFile = new File(inFileName);
			String outFileName = Environment.getExternalStorageDirectory() + "/" + getString(R.string.tcmUserDatabase);

			// Open the input and output files
			try (FileInputStream input = new FileInputStream(myFile);
				OutputStream output = new FileOutputStream(outFileName))
			{
				//transfer bytes from the input file to the output file
				byte[] buffer = new byte[1024];
				int length;
				while ((length = input.read(buffer))>0)
				{
					output.write(buffer, 0, length);
				}

				// The try closes both streams
				output.flush();
			}
		}
		catch (FileNotFoundException fileNotFoundException)
		{
			Log.e("goo-drive", "BackupToSDCard Failed - " + fileNotFoundException.getLocalizedMessage());
		}
		catch (IOException ioe)
		{
			Log.e("goo-drive", "BackupToSDCard Failed - " + ioe.getLocalizedMessage());
		}
	}
	
	protected void onRestoreClicked()
	{
		if (driveBackupManager.getBackupCount() >= 0)
		{
			// Refresh the list of backups
			driveBackupManager.listBackupFiles(getString(R.string.sUserDbFolder));
			
			ActiveSettingsFragment = this;
			
			new AlertDialog.Builder(getActivity())
					.setIcon(R.drawable.icon)
					.setTitle("Restore User Database")
					.setMessage("Are you sure you want to restore the user database?\n\nThe program will need to restart.")
					.setPositiveButton("Continue", new ConfirmExitListener(this))
					.setNegativeButton("Cancel", new CancelSecondaryCheckListener(this))
					.create()
					.show();
		}
	}
	
	protected void showRestoreChooser(SettingsFragment settingsFragment)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		CharSequence[] options = new CharSequence[driveBackupManager.getBackupCount()];
		
		for (int i = 0; i < driveBackupManager.getBackupCount(); i++)
		{
			Date backupDate = driveBackupManager.getBackups().get(i).getDate();
			options[i] = String.format(Locale.getDefault(), "tcmUser.sqlite\n<%s>", sdf.format(backupDate));
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.icon);
		builder.setTitle("Select a User Backup to Restore");
		builder.setSingleChoiceItems(options, -1, new TargetedChoiceListener(this, settingsFragment));
		builder.setCancelable(true);
		builder.setNegativeButton("Cancel", new DismissSecondaryCheckListener(this));
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/** Before a restore overwrites the user database file: close the open database. */
	public void beginRestore()
	{
		closeDatabase();
	}
	
	/** After the restore is written: the restore row is no longer pending. */
	public void endRestore()
	{
		restoreDbCheck.setChecked(falseValue);
	}
	
	//     D R I V E   S Y N C   B A C K U P   E N D S   H E R E  /////////////////////////////////////////////////////////////////
	
	void showPolicyDocument()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle("Policy Document");
		
		WebView wv = new WebView(getActivity());
		wv.loadUrl("file:///android_asset/privacy_policy.html");
		wv.setWebViewClient(new PolicyWebViewClient(this));

		alert.setView(wv);
		alert.setNegativeButton("Close", new CancelTertiaryCheckListener(this));
		alert.show();
	}
	
	protected void showFavoriteIntro()
	{
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		currentFragment = new FavoriteIntroFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "FavoriteIntroduction");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	protected void showShareByEmailIntro()
	{
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		currentFragment = new ShareByEmailIntroFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "ShareByEmailIntroduction");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	protected void onChineseFormulaListToggled()
	{
		settingsDao.setShowChineseFormulaList(showChineseFormulaListCheck.isChecked(), database);	
	}

	protected void onChineseHerbListToggled()
	{
		settingsDao.setShowChineseHerbList(showChineseHerbListCheck.isChecked(), database);		
	}

	protected void onChinesePointListToggled()
	{
		settingsDao.setShowChinesePointList(showChinesePointListCheck.isChecked(), database);
		
		// Make sure only point list except of this point list is selected.
		if ((settingsDao.getShowKoreanPointList() == 1 && settingsDao.getShowChinesePointList() == 1) || (settingsDao.getShowEnglishPointList() == 1))
		{
			settingsDao.setShowEnglishPointList(falseValue, database);
			showEnglishPointListCheck.setChecked(falseValue);
			settingsDao.setShowKoreanPointList(falseValue, database);
			showKoreanPointListCheck.setChecked(falseValue);
		}
	}

	protected void onKoreanPointListToggled()
	{
		settingsDao.setShowKoreanPointList(showKoreanPointListCheck.isChecked(), database);
		
		// Make sure only point list except of this point list is selected.
		if ((settingsDao.getShowEnglishPointList() == 1 && settingsDao.getShowChinesePointList() == 1) || (settingsDao.getShowKoreanPointList() == 1))
		{
			settingsDao.setShowEnglishPointList(falseValue, database);
			showEnglishPointListCheck.setChecked(falseValue);
			settingsDao.setShowChinesePointList(falseValue, database);
			showChinesePointListCheck.setChecked(falseValue);
		}
	}
	
	protected void onChineseTungListToggled()
	{
		settingsDao.setShowChineseTungList(showChineseTungListCheck.isChecked(), database);
		
		// Make sure only tung list except of this tung list is selected.
		if ((settingsDao.getShowEnglishTungList() == 1 && settingsDao.getShowChineseTungList() == 1))
		{
			settingsDao.setShowEnglishTungList(falseValue, database);
			showEnglishTungListCheck.setChecked(falseValue);
		}
	}

	protected void onEnglishPointListToggled()
	{
		settingsDao.setShowEnglishPointList(showEnglishPointListCheck.isChecked(), database);
		
		// Make sure only point list except of this point list is selected.
		if ((settingsDao.getShowChinesePointList() == 1 && settingsDao.getShowKoreanPointList() == 1) || (settingsDao.getShowEnglishPointList() == 1))
		{
			settingsDao.setShowChinesePointList(falseValue, database);
			showChinesePointListCheck.setChecked(falseValue);
			settingsDao.setShowKoreanPointList(falseValue, database);
			showKoreanPointListCheck.setChecked(falseValue);
		}
	}

	protected void onEnglishTungListToggled()
	{
		settingsDao.setShowEnglishTungList(showEnglishTungListCheck.isChecked(), database);
		
		// Make sure only tung list except of this point list is selected.
		if ((settingsDao.getShowChineseTungList() == 1 && settingsDao.getShowEnglishTungList() == 1))
		{
			settingsDao.setShowChineseTungList(falseValue, database);
			showChineseTungListCheck.setChecked(falseValue);
		}
	}
	
	protected void onJapanesePointNameToggled()
	{
		settingsDao.setShowJapanesePointName(showJapanesePointNameCheck.isChecked(), database);
	}
	
	protected void onIdentifyModifiedToggled()
	{
		settingsDao.setIdentifyModifiedRecords(identifyModifiedRecordsCheck.isChecked(), database);
	}
	
	protected void onRetainListPositionToggled()
	{
		settingsDao.setRetainListPosition(retainListPositionCheck.isChecked(), database);
	}
	
	protected void onLinearListsToggled()
	{
		settingsDao.setUseLinearLists(useLinearListsCheck.isChecked() ? 1 : 0, database);
	}
	
	protected void showRestartDialog()
	{
		ActiveSettingsFragment = this;
		ConfirmDialogFragment.newInstance("Attention", "TCM Clinic Aid will need to be restarted to change configuration?\n\nThe program will automatically restart.", 4)
			.show(getFragmentManager().beginTransaction(), "dialog");
	}
	
	protected void onTraditionalCharacterToggled()
	{
		settingsDao.setUseTraditionalCharacterList(useTraditionalCharacterListCheck.isChecked() ? 1 : 0, database);
	}
	
	protected void onHomeAsFavoriteToggled()
	{
		settingsDao.setUseHomeAsFavorite(useHomeAsFavoriteCheck.isChecked(), database);
	}
	
	protected void onNetworkStatusToggled()
	{
		settingsDao.setAdviseNetworkStatus(adviseNetworkStatusCheck.isChecked(), database);
	}
	
	protected void onPointsLabelToggled()
	{
		settingsDao.setUsePointsLabel(usePointsLabelCheck.isChecked(), database);	
	}

	protected void onShowPointMeridiansToggled()
	{
		settingsDao.setShowPointMeridians(showPointMeridiansCheck.isChecked(), database);	
	}
	
	protected void onShowAdjacentMeridiansToggled()
	{
		settingsDao.setShowAdjacentMeridians(showAdjacentMeridiansCheck.isChecked(), database);		
	}
	
	protected void onTraditionalOrderingToggled()
	{
		settingsDao.setTraditionalOrdering(traditionalOrderingCheck.isChecked(), database);
	}
	
	protected void onPointNamesToggled()
	{
		settingsDao.setPointNames(pointNamesCheck.isChecked(), database);	
	}

	protected void onTungNamesToggled()
	{
		settingsDao.setTungNames(tungNamesCheck.isChecked(), database);	
	}

	protected void onPointDotColorToggled()
	{
		settingsDao.setPointDotColor(pointDotColorCheck.isChecked(), database);
	}

	protected void onDisplayAllAdjacentToggled()
	{
		settingsDao.setDisplayAllAdjacent(displayAllAdjacentCheck.isChecked(), database);
	}

	protected void onEditCapToggled()
	{
		settingsDao.setEditCap(editCapCheck.isChecked(), database);
	}

	protected void onCorrectionToggled()
	{
		settingsDao.setCorrection(correctionCheck.isChecked(), database);
	}
	
	protected void onQuickAddToggled()
	{
		settingsDao.setAllowQuickAdd(allowQuickAddCheck.isChecked(), database);
	}
	
	protected void onSearchPopupToggled()
	{
		settingsDao.setAllowSearchPopup(allowSearchPopupCheck.isChecked(), database);
	}
	
	protected void onHideArrowsToggled()
	{
		settingsDao.setHideLeftRightArrows(hideLeftRightArrowsCheck.isChecked(), database);
	}

	protected void onNccaomHerbsToggled()
	{
		settingsDao.setShowNccaomHerbs(showNccaomHerbsCheck.isChecked(), database);
		
		if ((settingsDao.getNccaomHerbsFlag() == trueValue && settingsDao.getCabHerbsFlag() == trueValue))
		{
			settingsDao.setShowCabHerbs(falseValue, database);
			showCabHerbsCheck.setChecked(falseValue);
		}
	}

	protected void onNccaomFormulasToggled()
	{
		settingsDao.setShowNccaomFormulas(showNccaomFormulasCheck.isChecked(), database);
		
		if ((settingsDao.getNccaomFormulasFlag() == trueValue && settingsDao.getCabFormulasFlag() == trueValue))
		{
			settingsDao.setShowCabFormulas(falseValue, database);
			showCabFormulasCheck.setChecked(falseValue);
		}
	}
	
	protected void onCabHerbsToggled()
	{
		settingsDao.setShowCabHerbs(showCabHerbsCheck.isChecked(), database);
		
		if ((settingsDao.getCabHerbsFlag() == trueValue && settingsDao.getNccaomHerbsFlag() == trueValue))
		{
			settingsDao.setShowNccaomHerbs(falseValue, database);
			showNccaomHerbsCheck.setChecked(falseValue);
		}
	}
	
	protected void onCabFormulasToggled()
	{
		settingsDao.setShowCabFormulas(showCabFormulasCheck.isChecked(), database);
		
		if ((settingsDao.getCabFormulasFlag() == trueValue && settingsDao.getNccaomFormulasFlag() == trueValue))
		{
			settingsDao.setShowNccaomFormulas(falseValue, database);
			showNccaomFormulasCheck.setChecked(falseValue);
		}
	}
	
	protected void onCabPulsesToggled()
	{
		settingsDao.setShowCabPulses(showCabPulsesCheck.isChecked(), database);
	}

	protected void onColoredHerbsToggled()
	{
		settingsDao.setColoredHerbs(coloredHerbsCheck.isChecked(), database);
		if (settingsDao.getColoredHerbs() == trueValue)
		{
			coldHerbsButton.setEnabled(trueValue);
			coolHerbsButton.setEnabled(trueValue);
			neutralHerbsButton.setEnabled(trueValue);
			warmHerbsButton.setEnabled(trueValue);
			hotHerbsButton.setEnabled(trueValue);
			factorySettingsButton.setEnabled(trueValue);
		}
		else
		{
			coldHerbsButton.setEnabled(falseValue);
			coolHerbsButton.setEnabled(falseValue);
			neutralHerbsButton.setEnabled(falseValue);
			warmHerbsButton.setEnabled(falseValue);
			hotHerbsButton.setEnabled(falseValue);
			factorySettingsButton.setEnabled(falseValue);
		}
	}

	protected void showColdHerbColorPicker()
	{
		selectedColorButton = coldHerbsButton;
		HSVColorPickerDialog dialog = new HSVColorPickerDialog(getActivity(), coldHerbColor, this);			
		dialog.setTitle("Cold Herb Color");
		dialog.show();
	}
	
	protected void showCoolHerbColorPicker()
	{
		selectedColorButton = coolHerbsButton;
		HSVColorPickerDialog dialog = new HSVColorPickerDialog(getActivity(), coolHerbColor, this);			
		dialog.setTitle("Cool Herb Color");
		dialog.show();
	}
	
	protected void showNeutralHerbColorPicker()
	{
		selectedColorButton = neutralHerbsButton;
		HSVColorPickerDialog dialog = new HSVColorPickerDialog(getActivity(), neutralHerbColor, this);			
		dialog.setTitle("Neutral Herb Color");
		dialog.show();
	}
	
	protected void showWarmHerbColorPicker()
	{
		selectedColorButton = warmHerbsButton;
		HSVColorPickerDialog dialog = new HSVColorPickerDialog(getActivity(), warmHerbColor, this);			
		dialog.setTitle("Warm Herb Color");
		dialog.show();
	}

	protected void showHotHerbColorPicker()
	{
		selectedColorButton = hotHerbsButton;
		HSVColorPickerDialog dialog = new HSVColorPickerDialog(getActivity(), hotHerbColor, this);			
		dialog.setTitle("Hot Herb Color");
		dialog.show();
	}
	
	protected void confirmResetSettings()
	{	
		// Find and dismiss any existing dialog
    	FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
    	Fragment prev = getFragmentManager().findFragmentByTag("dialog");
    	if (prev != null)
    		fragmentTransaction.remove(prev);
    		
    	fragmentTransaction.addToBackStack(null);
    	    	
    	ActiveSettingsFragment = this;
        ConfirmDialogFragment.newInstance("Warning", "Are you sure you want to reset the Settings Table.", 1)
				.show(getFragmentManager().beginTransaction(), "dialog");
	}

	
	protected void confirmResetImages()
	{
    	// Find and dismiss any existing dialog
    	FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
    	Fragment prev = getFragmentManager().findFragmentByTag("dialog");
    	if (prev != null)
    		fragmentTransaction.remove(prev);
    		
    	fragmentTransaction.addToBackStack(null);
    	    	
    	ActiveSettingsFragment = this;
        ConfirmDialogFragment.newInstance("Warning", "Are you sure you want to restore all image files?\n\nThe program will automatically restart.", 0)
				.show(getFragmentManager().beginTransaction(), "dialog");
	}

	public void clearAndroidDataFolder()
	{
		try
		{
			File destinationDir = new File(Environment.getExternalStorageDirectory().toString() + getString(R.string.android_data_resource_path));
			RestartAfterExtractTask copyImageFilesTask = new RestartAfterExtractTask(this, getActivity());
			copyImageFilesTask.execute(destinationDir);
		}
		catch (Exception e)
		{
			
		}
	}
	
	public void resetSettingsTable()
	{	
		InputStreamReader isr = null;
		BufferedReader dataReader = null;
		
		try
		{
			isr = new InputStreamReader(getActivity().getApplicationContext().getAssets().open("settings.sql"));
			dataReader = new BufferedReader(isr, 8192);

			while (true) 
			{
				String sqlName = dataReader.readLine();
				if (sqlName == null) {
					break;
				}
				database.execSQL(sqlName);
			}
		}
		catch (IOException ioe)
		{
			Log.e("SD:doResetSettingsTable", "IOE: " + ioe.getLocalizedMessage());
		}
		catch (SQLException se)
		{
			DatabaseHelper.logSqlException(se);
		}
		finally
		{
			try 
			{
				isr.close();
				dataReader.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		// Reload the settings from the database.
		openDatabase();
		refreshSettingsFromDb();
		
		// Reset the tablet display preference
		SharedPreferences prefs = getActivity().getSharedPreferences("UseTabletStyleDisplayKey", Context.MODE_PRIVATE);
		SharedPreferences.Editor useTabletStyling;
		useTabletStyling = prefs.edit();
		useTabletStyling.putBoolean("UseTabletStyleDisplay", false);  
		useTabletStyling.apply();
		
		// Show a confirmation
    	Toast alert = Toast.makeText(getActivity(), "The 'Settings' table has been Reset!", Toast.LENGTH_LONG);
    	alert.setGravity(Gravity.CENTER, (alert.getXOffset() / 2), (alert.getYOffset() / 2));
    	alert.show();
	}
	
	public void onUseTabletDisplayChanged()
	{
		Globals.isLargeScreen = useTabletDisplayCheck.isChecked();
		
		SharedPreferences prefs = getActivity().getSharedPreferences("UseTabletStyleDisplayKey", Context.MODE_PRIVATE);
		final SharedPreferences.Editor useTabletStyling;
		useTabletStyling = prefs.edit();
		useTabletStyling.putBoolean("UseTabletStyleDisplay", Globals.isLargeScreen);  
		useTabletStyling.apply();
		
		// Restart the App
		restartApp(getContext(), 2);
	}
		
	public void onDialogResult(int dialogResultValue)
	{
		// Restore Old Settings
		if (dialogResultValue == 4)
		{
			Globals.isLargeScreen = falseValue;
			useTabletDisplayCheck.setChecked(Globals.isLargeScreen);
		}
	}

	public static boolean deleteRecursively(File file) 
	{
	    if (file.exists()) 
	    {
	        File[] files = file.listFiles();
	        if (files == null)
	            return true;
	        for (int i = 0; i < files.length; i++) 
	        {
	            if (files[i].isDirectory())
	                deleteRecursively(files[i]);
	            else
	                files[i].delete();
	        }
	    }
	    return file.delete();
	}

	/** Restores the files unpacked from the expansion files into dir: they go, and the home screen's start-up check
	 *  at the restart that follows finds them missing and unpacks them again (MainFragment2.validateImageResources). */
	public static void extractFile(File dir)
	{
		deleteRecursively(dir);
	}
	
	protected void resetColorDefaults()
	{
		// Set the original color defaults.
		coldHerbColor = Color.BLUE;
		settingsDao.setColdHerbColor(coldHerbColor, database);
		coldHerbsButton.setTextColor(coldHerbColor);

		coolHerbColor = 0xFF35E4FF;
		settingsDao.setCoolHerbColor(coolHerbColor, database);
		coolHerbsButton.setTextColor(coolHerbColor);

		neutralHerbColor = Color.WHITE;
		settingsDao.setNeutralHerbColor(neutralHerbColor, database);
		neutralHerbsButton.setTextColor(neutralHerbColor);

		warmHerbColor = 0xFFDF7E00;
		settingsDao.setWarmHerbColor(warmHerbColor, database);
		warmHerbsButton.setTextColor(warmHerbColor);

		hotHerbColor = Color.RED;
		settingsDao.setHotHerbColor(hotHerbColor, database);
		hotHerbsButton.setTextColor(hotHerbColor);
	}

	protected void openRemoveWristAnkleEntries()
	{
		if (wristAnkleCount == 0)
			// Nothing to view here.
			return;
				
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 10;
		Globals.navigationTitle = "Select to Remove";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new LocalSearchFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "RemoveUserEntriesList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	protected void openRemoveTxProtocolEntries()
	{
		if (txProtocolCount == 0)
			// Nothing to view here.
			return;
		
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 9;
		Globals.navigationTitle = "Select to Remove";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new LocalSearchFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "RemoveUserEntriesList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	protected void openRemoveScalpEntries()
	{
		if (scalpCount == 0)
			// Nothing to view here.
			return;
				
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 6;
		Globals.navigationTitle = "Select to Remove";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new LocalSearchFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "RemoveUserEntriesList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	protected void openRemoveSixStagesEntries()
	{
		if (sixStagesCount == 0)
			// Nothing to view here.
			return;
				
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 7;
		Globals.navigationTitle = "Select to Remove";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new LocalSearchFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "RemoveUserEntriesList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	protected void openRemoveTungEntries()
	{
		if (tungCount == 0)
			// Nothing to view here.
			return;
				
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 8;
		Globals.navigationTitle = "Select to Remove";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new LocalSearchFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "RemoveUserEntriesList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	protected void openRemovePointsEntries()
	{
		if (pointsCount == 0)
			// Nothing to view here.
			return;
				
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 5;
		Globals.navigationTitle = "Select to Remove";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new LocalSearchFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "RemoveUserEntriesList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	protected void openRemovePulseEntries()
	{
		if (pulseCount == 0)
			// Nothing to view here.
			return;
				
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 11;
		Globals.navigationTitle = "Select to Remove";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new LocalSearchFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "RemoveUserEntriesList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	protected void openRemoveTcmNutritionEntries()
	{
		if (tcmNutritionCount == 0)
			// Nothing to view here.
			return;
				
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 4;
		Globals.navigationTitle = "Select to Remove";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new LocalSearchFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "RemoveUserEntriesList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	protected void openRemoveTongueEntries()
	{
		if (tongueCount == 0)
			// Nothing to view here.
			return;
		
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 12;
		Globals.navigationTitle = "Select to Remove";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new LocalSearchFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "RemoveUserEntriesList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}

	protected void openRemoveHerbsEntries()
	{
		if (herbsCount == 0)
			// Nothing to view here.
			return;
				
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 3;
		Globals.navigationTitle = "Select to Remove";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new LocalSearchFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "RemoveUserEntriesList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}

	// When the removeFormulasLabel label is pressed.
	protected void openRemoveFormulasEntries()
	{
		if (formulasCount == 0)
			// Nothing to view here.
			return;
				
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 2;
		Globals.navigationTitle = "Select to Remove";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new LocalSearchFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "RemoveUserEntriesList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
		
	// When the removeDiagnosisLabel label is pressed.
	protected void openRemoveDiagnosisEntries()
	{
		if (diagnosisCount == 0)
			// Nothing to view here.
			return;
				
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 1;
		Globals.navigationTitle = "Select to Remove";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new LocalSearchFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "RemoveUserEntriesList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	// When the removeAuricularLabel label is pressed.
	protected void openRemoveAuricularEntries()
	{
		if (auricularCount == 0)
			// Nothing to view here.
			return;
				
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 0;
		Globals.navigationTitle = "Select to Remove";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new LocalSearchFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "RemoveUserEntriesList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}

	// When the searchWristAnkleLabel label is pressed.
	protected void openSearchWristAnkleConfig()
	{
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 10;
		Globals.navigationTitle = "WristAnkle Fields";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new SearchConfigFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "SearchConfigList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	// When the searchTungLabel label is pressed.
	protected void openSearchTungConfig()
	{
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 8;
		Globals.navigationTitle = "Tung Fields";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new SearchConfigFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "SearchConfigList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	// When the searchScalpLabel label is pressed.
	protected void openSearchScalpConfig()
	{
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 6;
		Globals.navigationTitle = "Scalp Fields";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new SearchConfigFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "SearchConfigList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	// When the searchSixStagesLabel label is pressed.
	protected void openSearchSixStagesConfig()
	{
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 7;
		Globals.navigationTitle = "Six Stages Fields";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new SearchConfigFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "SearchConfigList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	// When the searchTxProtocolLabel label is pressed.
	protected void openSearchTxProtocolConfig()
	{
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 9;
		Globals.navigationTitle = "Tx Protocol Fields";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new SearchConfigFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "SearchConfigList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	// When the searchPointsLabel label is pressed.
	protected void openSearchPointsConfig()
	{
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 5;
		Globals.navigationTitle = "Point Fields";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new SearchConfigFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "SearchConfigList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	// When the searchPulseDiagLabel label is pressed.
	protected void openSearchPulseConfig()
	{
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 11;
		Globals.navigationTitle = "Pulse Fields";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new SearchConfigFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "SearchConfigList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	// When the searchTcmNutritionLabel label is pressed.
	protected void openSearchTcmNutritionConfigFields()
	{
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 4;
		Globals.navigationTitle = "TCM Nutrition Fields";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new SearchConfigFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "SearchConfigList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	// When the searchTongueDiagLabel label is pressed.
	protected void openSearchTongueConfigFields()
	{
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 12;
		Globals.navigationTitle = "Tongue Fields";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new SearchConfigFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "SearchConfigList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	// When the searchHerbsLabel label is pressed.
	protected void openSearchHerbsConfig()
	{
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 3;
		Globals.navigationTitle = "Herb Fields";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new SearchConfigFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "SearchConfigList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	// When the searchFormulasLabel label is pressed.
	protected void openSearchFormulasConfig()
	{
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 2;
		Globals.navigationTitle = "Formula Fields";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new SearchConfigFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "SearchConfigList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	// When the searchDiagnosisLabel label is pressed.
	protected void openSearchDiagnosisConfig()
	{
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 1;
		Globals.navigationTitle = "Diagnosis Fields";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new SearchConfigFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "SearchConfigList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	// When the searchAuricularLabel label is pressed.
	protected void openSearchAuricularConfig()
	{
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 0;
		Globals.navigationTitle = "Auricular Fields";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new SearchConfigFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "SearchConfigList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}

	// When the displayAuricularLabel label is pressed.
	protected void openAuricularDisplayList()
	{
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 0;
		Globals.navigationTitle = "Auricular Fields";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new UsableItemsFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "SettingsDisplayList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	// When the displayDiagnosisLabel label is pressed.
	protected void openDiagnosisDisplayList()
	{
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 1;
		Globals.navigationTitle = "Diagnosis Fields";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new UsableItemsFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "SettingsDisplayList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	// When the displayFormulasLabel label is pressed.
	protected void openFormulaDisplayList()
	{
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 2;
		Globals.navigationTitle = "Formula Fields";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new UsableItemsFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "SettingsDisplayList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	// When the displayHerbsLabel label is pressed.
	protected void openHerbDisplayList()
	{
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 3;
		Globals.navigationTitle = "Herb Fields";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new UsableItemsFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "SettingsDisplayList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	// When the displayPointsLabel label is pressed.
	protected void openPointDisplayList()
	{
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 5;
		Globals.navigationTitle = "Point Fields";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new UsableItemsFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "SettingsDisplayList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	// When the displayPulseDiagLabel label is pressed.
	protected void openPulseDisplayList()
	{
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 11;
		Globals.navigationTitle = "Pulse Fields";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new UsableItemsFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "SettingsDisplayList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	// When the displayScalpLabel label is pressed.
	protected void openScalpDisplayList()
	{
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 6;
		Globals.navigationTitle = "Scalp Fields";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new UsableItemsFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "SettingsDisplayList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	// When the displaySixStagesLabel label is pressed.
	protected void openSixStagesDisplayList()
	{
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 7;
		Globals.navigationTitle = "Six Stage Fields";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new UsableItemsFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "SettingsDisplayList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}

	// When the displayTcmNutritionLabel label is pressed.
	protected void openTcmNutritionDisplayList()
	{
				
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 4;
		Globals.navigationTitle = "TCM Nutrition Fields";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new UsableItemsFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "SettingsDisplayList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}

	// When the displayTongueDiagLabel label is pressed.
	protected void openTongueDisplayList()
	{
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 12;
		Globals.navigationTitle = "Tongue Fields";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new UsableItemsFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "SettingsDisplayList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	// When the displayTungLabel label is pressed.
	protected void openTungDisplayList()
	{
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 8;
		Globals.navigationTitle = "Tung Fields";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new UsableItemsFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "SettingsDisplayList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	// When the displayTxProtocolLabel label is pressed.
	protected void openTxProtocolDisplayList()
	{
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 9;
		Globals.navigationTitle = "Tx Protocol Fields";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new UsableItemsFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "SettingsDisplayList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}
	
	// When the displayWristAnkleLabel label is pressed.
	protected void openWristAnkleDisplayList()
	{		
		// Create a new Fragment to be placed in the activity layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Globals.navigationMode = 10;
		Globals.navigationTitle = "Wrist/Ankle Fields";
		Globals.navigationStack.addFirst(Globals.navigationTitle);
		
		// Create the fragment
		currentFragment = new UsableItemsFragment();
		
		// Replace whatever is in the fragment_container view with this fragment,
		// and add the transaction to the back stack so the user can navigate back
		transaction.replace(R.id.base_layout, currentFragment, "SettingsDisplayList");
		transaction.addToBackStack(null);
		
		// Commit the transaction
		transaction.commit();
	}

	// When the wristAnkleImageCheck Checkbox is toggled
	protected void onWristAnkleImageToggled()
	{
		settingsDao.setWristAnkleImage(wristAnkleImageCheck.isChecked(), database);
	}
		
	// When the tungImageCheck Checkbox is toggled
	protected void onTungImageToggled()
	{
		settingsDao.setTungImage(tungImageCheck.isChecked(), database);
	}
	
	// When the pointImageCheck Checkbox is toggled
	protected void onPointImageToggled()
	{
		settingsDao.setPointImage(pointImageCheck.isChecked(), database);
	}
	
	// When the pulseDiagImageCheck Checkbox is toggled
	protected void onPulseImageToggled()
	{
		settingsDao.setPulseDiagImage(pulseDiagImageCheck.isChecked(), database);
	}
	
	// When the herbImageCheck Checkbox is toggled
	protected void onHerbImageToggled()
	{
		settingsDao.setHerbImage(herbImageCheck.isChecked(), database);
	}
	
	// When the auricularImageCheck Checkbox is toggled
	protected void onAuricularImageToggled()
	{
		settingsDao.setAuricularImage(auricularCheck.isChecked(), database);	
	}
	
	// Refresh the displayed data
	private void refreshSettingsFromDb()
	{
		SQLiteCursor cursor = null;
		String sqlQuery = AppSettings.selectPrefix() + Globals.whereFilter;		
		
		try
		{
			cursor = (SQLiteCursor) database.rawQuery(sqlQuery, null);

			int count = cursor.getCount();
			cursor.moveToFirst();
			
			if (count == 1)
			{
				auricularCheck.setChecked((cursor.getInt(1) == 1 ? trueValue : falseValue));	
				herbImageCheck.setChecked((cursor.getInt(2) == 1 ? trueValue : falseValue));
				pointImageCheck.setChecked((cursor.getInt(3) == 1 ? trueValue : falseValue));
				pulseDiagImageCheck.setChecked((cursor.getInt(51) == 1 ? trueValue : falseValue));
				tungImageCheck.setChecked((cursor.getInt(4) == 1 ? trueValue : falseValue));
				wristAnkleImageCheck.setChecked((cursor.getInt(5) == 1 ? trueValue : falseValue));
				
				// Update the database table counts
				auricularCount = DatabaseHelper.queryInt(AuricularQueries.buildUserCountAltQuery(), database);
				removeAuricularLabel.setText(String.format(Locale.getDefault(), "Auricular Table [%d record%s]", auricularCount, (auricularCount == 1 ? "" : "s")));

				diagnosisCount = DatabaseHelper.queryInt(ZangfuPathologyQueries.getUserCountSelectBackup(), database);
				removeDiagnosisLabel.setText(String.format(Locale.getDefault(), "Diagnosis Table [%d record%s]", diagnosisCount, (diagnosisCount == 1 ? "" : "s")));

				formulasCount = DatabaseHelper.queryInt(FormulaQueries.countUserFormulasSqlAlt(), database);
				removeFormulasLabel.setText(String.format(Locale.getDefault(), "Formulas Table [%d record%s]", formulasCount, (formulasCount == 1 ? "" : "s")));

				herbsCount = DatabaseHelper.queryInt(MateriaMedicaQueries.countUserSqlSpaced(), database);
				removeHerbsLabel.setText(String.format(Locale.getDefault(), "Herbs Table [%d record%s]", herbsCount, (herbsCount == 1 ? "" : "s")));

				removePointsLabel = (TextView) rootView.findViewById(R.id.remove_points);
				pointsCount = DatabaseHelper.queryInt(PointQueries.countUserPointsQuery(), database);
				removePointsLabel.setText(String.format(Locale.getDefault(), "Points Table [%d record%s]", pointsCount, (pointsCount == 1 ? "" : "s")));

				pulseCount = DatabaseHelper.queryInt(PulseDiagRepository.buildCountUserRecordsQuery(), database);
				removePulseDiagLabel.setText(String.format(Locale.getDefault(), "Pulse Diagnosis Table [%d record%s]", pulseCount, (pulseCount == 1 ? "" : "s")));

				tcmNutritionCount = DatabaseHelper.queryInt(NutritionQueries.userCountAltQuery(), database);
				removeTcmNutritionLabel.setText(String.format(Locale.getDefault(), "TCM Nutrition Table [%d record%s]", tcmNutritionCount, (tcmNutritionCount == 1 ? "" : "s")));
				if (!Globals.hasCompareData)
					removeTcmNutritionLabel.setVisibility(View.GONE);				
					
				tongueCount = DatabaseHelper.queryInt(TongueQueries.countUserRecordsTotalQuery(), database);
				removeTongueDiagLabel.setText(String.format(Locale.getDefault(), "Tongue Diagnosis Table [%d record%s]", tongueCount, (tongueCount == 1 ? "" : "s")));
				if (!Globals.firstRun)
					removeTongueDiagLabel.setVisibility(View.GONE);
					
				tungCount = DatabaseHelper.queryInt(TungData.countUserTungQuery(), database);
				removeTungLabel.setText(String.format(Locale.getDefault(), "Master Tung Table [%d record%s]", tungCount, (tungCount == 1 ? "" : "s")));
				
				scalpCount = DatabaseHelper.queryInt(ScalpQueries.buildUserCountQueryCopy(), database);
				removeScalpLabel.setText(String.format(Locale.getDefault(), "Scalp Table [%d record%s]", scalpCount, (scalpCount == 1 ? "" : "s")));

				sixStagesCount = DatabaseHelper.queryInt(SixChannelsQueries.countUserSixChannelsTotal(), database);
				removeSixStagesLabel.setText(String.format(Locale.getDefault(), "Six Stages Table [%d record%s]", sixStagesCount, (sixStagesCount == 1 ? "" : "s")));

				txProtocolCount = DatabaseHelper.queryInt(TxProtocolQueries.countUserRecordsAll(), database);
				removeTxProtocolLabel.setText(String.format(Locale.getDefault(), "Tx Protocol Table [%d record%s]", txProtocolCount, (txProtocolCount == 1 ? "" : "s")));

				wristAnkleCount = DatabaseHelper.queryInt(WristAnkleQueries.countUserRecordsQuery(), database);
				removeWristAnkleLabel.setText(String.format(Locale.getDefault(), "WristAnkle Table [%d record%s]", wristAnkleCount, (wristAnkleCount == 1 ? "" : "s")));
				
				editCapCheck.setChecked((cursor.getInt(13) == 1 ? trueValue : falseValue));
				correctionCheck.setChecked((cursor.getInt(14) == 1 ? trueValue : falseValue)); 
				allowQuickAddCheck.setChecked((cursor.getInt(70) == 1 ? trueValue : falseValue)); 
				allowSearchPopupCheck.setChecked((cursor.getInt(129) == 1 ? trueValue : falseValue)); 
				hideLeftRightArrowsCheck.setChecked((cursor.getInt(57) == 1 ? trueValue : falseValue)); 
				displayAllAdjacentCheck.setChecked((cursor.getInt(15) == 1 ? trueValue : falseValue)); 
				pointDotColorCheck.setChecked((cursor.getInt(16) == 1 ? trueValue : falseValue));
				pointNamesCheck.setChecked((cursor.getInt(17) == 1 ? trueValue : falseValue));
				tungNamesCheck.setChecked((cursor.getInt(110) == 1 ? trueValue : falseValue));
				traditionalOrderingCheck.setChecked((cursor.getInt(28) == 1 ? trueValue : falseValue));
				usePointsLabelCheck.setChecked((cursor.getInt(29) == 1 ? trueValue : falseValue));
				showPointMeridiansCheck.setChecked((cursor.getInt(48) == 1 ? trueValue : falseValue));
				showAdjacentMeridiansCheck.setChecked((cursor.getInt(49) == 1 ? trueValue : falseValue));
				
				showChineseFormulaListCheck.setChecked((cursor.getInt(41) == 1 ? trueValue : falseValue)); 
				showChineseHerbListCheck.setChecked((cursor.getInt(42) == 1 ? trueValue : falseValue));
				showChinesePointListCheck.setChecked((cursor.getInt(43) == 1 ? trueValue : falseValue));
				showChineseTungListCheck.setChecked((cursor.getInt(44) == 1 ? trueValue : falseValue));
				showEnglishPointListCheck.setChecked((cursor.getInt(45) == 1 ? trueValue : falseValue));
				showEnglishTungListCheck.setChecked((cursor.getInt(46) == 1 ? trueValue : falseValue));
				showJapanesePointNameCheck.setChecked((cursor.getInt(90) == 1 ? trueValue : falseValue));
				identifyModifiedRecordsCheck.setChecked((cursor.getInt(76) == 1 ? trueValue : falseValue));	
				retainListPositionCheck.setChecked((cursor.getInt(128) == 1 ? trueValue : falseValue));
				useLinearListsCheck.setChecked((cursor.getInt(78) == 1 ? trueValue : falseValue));
				useHomeAsFavoriteCheck.setChecked((cursor.getInt(55) == 1 ? trueValue : falseValue));
				adviseNetworkStatusCheck.setChecked((cursor.getInt(130) == 1 ? trueValue : falseValue));
				useTraditionalCharacterListCheck.setChecked((cursor.getInt(56) == 1 ? trueValue : falseValue));	
				
				showCabHerbsCheck.setChecked((cursor.getInt(61) == 1 ? trueValue : falseValue));
				showCabFormulasCheck.setChecked((cursor.getInt(62) == 1 ? trueValue : falseValue));
				showCabPulsesCheck.setChecked((cursor.getInt(63) == 1 ? trueValue : falseValue));
				showNccaomHerbsCheck.setChecked((cursor.getInt(58) == 1 ? trueValue : falseValue));
				showNccaomFormulasCheck.setChecked((cursor.getInt(59) == 1 ? trueValue : falseValue));
				coloredHerbsCheck.setChecked((cursor.getInt(69) == 1 ? trueValue : falseValue));
				
				coldHerbColor = cursor.getInt(64);
				coolHerbColor = cursor.getInt(65);
				neutralHerbColor = cursor.getInt(66);
				warmHerbColor = cursor.getInt(67);
				hotHerbColor = cursor.getInt(68);			
				
				backupDbCheck.setChecked(falseValue);
				restoreDbCheck.setChecked(falseValue);
					
				coldHerbsButton.setTextColor(coldHerbColor);
				coolHerbsButton.setTextColor(coolHerbColor);
				neutralHerbsButton.setTextColor(neutralHerbColor);
				warmHerbsButton.setTextColor(warmHerbColor);
				hotHerbsButton.setTextColor(hotHerbColor);
				factorySettingsButton.setTextColor(Color.YELLOW);	

				if (coloredHerbsCheck.isChecked() != trueValue)
				{
					coldHerbsButton.setEnabled(falseValue);
					coolHerbsButton.setEnabled(falseValue);
					neutralHerbsButton.setEnabled(falseValue);
					warmHerbsButton.setEnabled(falseValue);
					hotHerbsButton.setEnabled(falseValue);
					factorySettingsButton.setEnabled(falseValue);
					coldHerbsButton.setPressed(falseValue);
					coolHerbsButton.setPressed(falseValue);
					neutralHerbsButton.setPressed(falseValue);
					warmHerbsButton.setPressed(falseValue);
					hotHerbsButton.setPressed(falseValue);
					factorySettingsButton.setPressed(falseValue);
				}
				
				resetSettingsButton.setEnabled(trueValue);
				resetSettingsButton.setPressed(falseValue);
				resetSettingsButton.setTextColor(Color.WHITE);

				cursorValue98 = cursor.getInt(98);
				cursorValue99 = cursor.getInt(99);
				cursorValue100 = cursor.getInt(100);  
				cursorValue101 = cursor.getInt(101);
				cursorValue102 = cursor.getInt(102);
				cursorValue103 = cursor.getInt(103);	
				cursorValue104 = cursor.getInt(104);
				cursorValue105 = cursor.getInt(105);
				cursorValue106 = cursor.getInt(106);
				cursorValue107 = cursor.getInt(107);	

				// Get the original setting from the shared preferences.
				SharedPreferences prefs = getActivity().getSharedPreferences("UseTabletStyleDisplayKey", Context.MODE_PRIVATE);
				boolean useTabletLayout = prefs.getBoolean("UseTabletStyleDisplay", false);
				
				useTabletDisplayCheck.setChecked(useTabletLayout);
	
				// Disable Network Data Server
				enableWlanCheck.setChecked(falseValue);								
			}
		}
		catch (SQLException e)
		{
			DatabaseHelper.logSqlException(e);
		}
		finally
		{
     		if (cursor != null)
     		{
    			if (!cursor.isClosed())
    				cursor.close();
     		}
		}
	}	
	
	public void closeDatabase()
	{
		try
		{
			DatabaseManager.getInstance(getActivity()).closeDatabase();
		}
		catch(SQLException se)
		{
			DatabaseHelper.logSqlException(se);
		}
		catch(Exception ex)
		{
			database = null;
		}
		
		System.gc();
		Runtime.getRuntime().gc();
	}

	public void openDatabase()
	{
		// Open the database
		try
		{
			database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
			
			// Create a new AppSettings object
			settingsDao = new AppSettings();
			settingsDao.loadSettings(database);
		}
		catch(SQLException se)
		{
			// Ask the user to restart the app
			MessageDialog.newInstance("Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.").show(getFragmentManager(), "dialog");
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		randomValueLabel.setText(String.valueOf(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		settingsDao.setRandomValue(seekBar.getProgress(), database);
	}

	@Override
	public void onColorChanged(Integer color)
	{
		if (color == null)
			return;
		
		if (selectedColorButton == coldHerbsButton)
		{
			coldHerbColor = color;
			settingsDao.setColdHerbColor(coldHerbColor, database);		
			coldHerbsButton.setTextColor(coldHerbColor);
		}
		else if (selectedColorButton == coolHerbsButton)
		{
			coolHerbColor = color;
			settingsDao.setCoolHerbColor(coolHerbColor, database);
			coolHerbsButton.setTextColor(coolHerbColor);
		}
		else if (selectedColorButton == neutralHerbsButton)
		{
			neutralHerbColor = color;
			settingsDao.setNeutralHerbColor(neutralHerbColor, database);
			neutralHerbsButton.setTextColor(neutralHerbColor);
		}
		else if (selectedColorButton == warmHerbsButton)
		{
			warmHerbColor = color;
			settingsDao.setWarmHerbColor(warmHerbColor, database);
			warmHerbsButton.setTextColor(warmHerbColor);
		}
		else if (selectedColorButton == hotHerbsButton)
		{
			hotHerbColor = color;
			settingsDao.setHotHerbColor(hotHerbColor, database);
			hotHerbsButton.setTextColor(hotHerbColor);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// Allow only one activity exit due to multiple touch events.
				if (!homeHandled)
				{
					homeHandled = true;
					Globals.pendingRefresh = trueValue;
					getActivity().finish();
				}
				break;
		}
		
		return true;
	}
	
	void setDisplayLabel(int tableId, int fieldId)
	{
		if (tableId == 5)
		{
			switch (fieldId)
			{
				case 0: formulaDisplayLabel.setText("Formula Name Display\n - Pinyin Simplified Chinese"); break;
				case 1: formulaDisplayLabel.setText("Formula Name Display\n - Pinyin Traditional Chinese"); break;
				case 2: formulaDisplayLabel.setText("Formula Name Display\n - English"); break;
				case 3: formulaDisplayLabel.setText("Formula Name Display\n - Composite Simplified Chinese"); break;
				case 4: formulaDisplayLabel.setText("Formula Name Display\n - Composite Traditional Chinese"); break;
			}
		}
		else if (tableId == 6)
		{
			switch (fieldId)
			{
				case 0: herbDisplayLabel.setText("Herb Name Display\n - Pinyin Simplified Chinese"); break;
				case 1: herbDisplayLabel.setText("Herb Name Display\n - Pinyin Traditional Chinese"); break;
				case 2: herbDisplayLabel.setText("Herb Name Display\n - English"); break;
				case 3: herbDisplayLabel.setText("Herb Name Display\n - Pharmaceutical"); break;
				case 4: herbDisplayLabel.setText("Herb Name Display\n - Composite Simplified Chinese"); break;
				case 5: herbDisplayLabel.setText("Herb Name Display\n - Composite Traditional Chinese"); break;
			}
		}
		else if (tableId == 7)
		{
			switch (fieldId)
			{
				case 0: pointDisplayLabel.setText("Point Name Display\n - Pinyin Simplified Chinese"); break;
				case 1: pointDisplayLabel.setText("Point Name Display\n - Pinyin Traditional Chinese"); break;
				case 2: pointDisplayLabel.setText("Point Name Display\n - English"); break;
				case 3: pointDisplayLabel.setText("Point Name Display\n - Composite Simplified Chinese"); break;
				case 4: pointDisplayLabel.setText("Point Name Display\n - Composite Traditional Chinese"); break;
				case 5: pointDisplayLabel.setText("Point Name Display\n - Korean Characters"); break;
			}
		}
		else if (tableId == 8)
		{
			switch (fieldId)
			{
				case 0: tungDisplayLabel.setText("Tung Name Display\n - Pinyin Simplified Chinese"); break;
				case 1: tungDisplayLabel.setText("Tung Name Display\n - Pinyin Traditional Chinese"); break;
				case 2: tungDisplayLabel.setText("Tung Name Display\n - English"); break;
				case 3: tungDisplayLabel.setText("Tung Name Display\n - Composite Simplified Chinese"); break;
				case 4: tungDisplayLabel.setText("Tung Name Display\n - Composite Traditional Chinese"); break;
			}
		}
		else if (tableId == 15)
		{
			switch (fieldId)
			{
				case 0: pulseDisplayLabel.setText("Pulse Diagnosis Display\n - Pinyin Simplified Chinese"); break;
				case 1: pulseDisplayLabel.setText("Pulse Diagnosis Display\n - Pinyin Traditional Chinese"); break;
				case 2: pulseDisplayLabel.setText("Pulse Diagnosis Display\n - English"); break;
				case 3: pulseDisplayLabel.setText("Pulse Diagnosis Display\n - Composite Simplified Chinese"); break;
				case 4: pulseDisplayLabel.setText("Pulse Diagnosis Display\n - Composite Traditional Chinese"); break;
			}		
		}
	}

	public static void restartApp(Context context, int delayMillis)
	{
		if (delayMillis == 0)
			delayMillis = 1;
		Log.e("", "restarting app");
		Intent restartIntent = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName() );
		PendingIntent intent = PendingIntent.getActivity(
				context, 0,
				restartIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		manager.set(AlarmManager.RTC, System.currentTimeMillis()+delayMillis, intent);
		System.exit(2);
	}
}
