/*
 * Turns free text from the app's records, such as lists of herbs, formulas or points, into SQL
 * condition fragments over tables in the xxxx schema, and cleans herb listings for those searches.
 * Most builders turn separators into one delimiter, split, then trim and quote-escape each term.
 * The first term is prefixed with WHERE, AND or nothing, and every later one with OR. The two
 * materia medica builders first reduce the text with extractHerbNames or stripNotesAndJoin and
 * resolve each name through MateriaMedicaQueries. Fragments are returned for the caller to join
 * into a query, and no state is kept.
 */
package com.drasalin.tcmaid.misc;

import android.database.sqlite.SQLiteDatabase;

import com.drasalin.tcmaid.database.MateriaMedicaQueries;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchQueryBuilder {

    // Doubles single quotes so a value can be placed inside an SQL string literal
    private static String escapeQuotes(String value) {
        return value.replace("'", "''");
    }

    /**
     * Each separator (" and ", newline, "+", " or ", parentheses, "; ") becomes a comma before
     * splitting, and String.split drops trailing empty pieces. For example "Shen Men and Lung (2)"
     * becomes "Shen Men,Lung ,2," and yields three terms: WHERE ... LIKE 'Shen Men' OR ... LIKE
     * 'Lung' OR ... LIKE '2'. Empty pieces between separators survive and become LIKE '', which
     * matches only empty values. Without wildcards, LIKE compares whole values.
     */
    public static String buildAuricularWhere(String currentSubstring) {
        StringBuilder whereBuilder = new StringBuilder();
        String[] items = currentSubstring.replace(" and ", ",").replace("\n", ",").replace("+",",").replace(" or ", ",").replace("(", ",").replace(")", ",").replace("; ",",").split(",");
        boolean useWhere = true;
        for (String s : items)
        {
            s = escapeQuotes(s.trim());
            whereBuilder.append(String.format(
                    Locale.getDefault(),
                    " %s xxxx.auricular.point LIKE '%s' ",
                    useWhere ? "WHERE" : "OR", s));
            useWhere = false;
        }
        return whereBuilder.toString();
    }

    /**
     * Uses the same splitting as buildAuricularWhere, but matches against the waa.zone column.
     */
    public static String buildZoneWhere(String currentSubstring) {
        StringBuilder whereBuilder = new StringBuilder();
        String[] items = currentSubstring.replace(" and ", ",").replace("\n", ",").replace("+",",").replace(" or ", ",").replace("(", ",").replace(")", ",").replace("; ",",").split(",");
        boolean useWhere = true;
        for (String s : items)
        {
            s = escapeQuotes(s.trim());
            whereBuilder.append(String.format(
                    Locale.getDefault(),
                    " %s xxxx.waa.zone LIKE '%s' ",
                    useWhere ? "WHERE" : "OR", s));
            useWhere = false;
        }
        return whereBuilder.toString();
    }

    /**
     * The first term is prefixed with AND, not WHERE, so the fragment is meant to follow an
     * existing condition, and each term is tested against both the pinyin and English formula
     * names. For "Gui Zhi Tang + Si Wu Tang" the output is AND pinyin LIKE 'Gui Zhi Tang' OR
     * english LIKE 'Gui Zhi Tang' OR pinyin LIKE 'Si Wu Tang' OR english LIKE 'Si Wu Tang'.
     */
    public static String buildFormulaAndWhere(String currentSubstring) {
        StringBuilder whereBuilder = new StringBuilder();
        String[] herbs = currentSubstring.replace(" and ", ",").replace("\n", ",").replace("+",",").replace(" or ", ",").replace("(", ",").replace(")", ",").replace("; ",",").split(",");
        boolean useWhere = true;
        for (String s : herbs)
        {
            s = escapeQuotes(s.trim());
            String statement;
            if (useWhere == true)
            {
                statement = String.format(
                        Locale.getDefault(),
                        " AND xxxx.formulas.pinyin LIKE '%s' OR xxxx.formulas.english LIKE '%s'",
                        s, s);
                useWhere = false;
            }
            else
                statement = String.format(
                        Locale.getDefault(),
                        " OR xxxx.formulas.pinyin LIKE '%s' OR xxxx.formulas.english LIKE '%s'",
                        s, s);

            whereBuilder.append(statement);
        }
        return whereBuilder.toString();
    }

    /**
     * Unlike buildFormulaAndWhere, only newlines, parentheses and "; " split terms, so commas,
     * "+", " and " and " or " stay inside a name. "#" is the internal delimiter, so a "#" in the
     * input also splits.
     */
    public static String buildFormulaOrWhere(String currentSubstring) {
        StringBuilder whereBuilder = new StringBuilder();
        String[] herbs = currentSubstring.replace("\n", "#").replace("(", "#").replace(")", "#").replace("; ","#").split("#");
        boolean useWhere = true;
        for (String s : herbs)
        {
            s = escapeQuotes(s.trim());
            String statement;
            if (useWhere == true)
            {
                statement = String.format(
                        Locale.getDefault(),
                        " AND xxxx.formulas.pinyin LIKE '%s' OR xxxx.formulas.english LIKE '%s'",
                        s, s);
                useWhere = false;
            }
            else
                statement = String.format(
                        Locale.getDefault(),
                        " OR xxxx.formulas.pinyin LIKE '%s' OR xxxx.formulas.english LIKE '%s'",
                        s, s);

            whereBuilder.append(statement);
        }
        return whereBuilder.toString();
    }

    /**
     * Pulls one herb name from each line that contains ":" or, failing that, ") ", and joins the
     * names with divider, with none before the first. With getEverything false the name stops at
     * the first " (" after it, dropping dosage notes; with true the rest of the line is kept. For
     * example "Jun: Ren Shen (9g)\n2) Bai Zhu" with divider ", " gives "Ren Shen, Bai Zhu". Lines
     * with neither marker are skipped.
     */
    public static String extractHerbNames(String herbString, String divider, boolean getEverything)
    {
        StringBuilder lines = new StringBuilder();

        // These renames fire only when the name follows ": " and is followed by a space, so a name
        // that ends its line is left as is. Bao Fu Zi is rewritten before the plain Fu Zi rule.
        // The ": " anchor then keeps the resulting Zhi Fu Zi from being rewritten again.
        herbString = herbString.replace(": Fu Chao ", ": ").
                replace(": Chao ", ": ").
                replace(": Duan ", ": ").
                replace(": Jing Jie Sui ", ": Jing Jie ").
                replace(": Bai Shao Yao ", ": Bai Shao ").
                replace(": Zhi Chuan Shan Jia ", ": Chuan Shan Jia ").
                replace(": Jiu Xi Da Huang ", ": Da Huang ").
                replace(": Bao Fu Zi ", ": Zhi Fu Zi " ).
                replace(": Fu Zi ", ": Zhi Fu Zi " ).
                replace(": Dang Gui Wei ", ": Dang Gui " ).
                replace(": Jiu Chuan Niu Xi ", ": Niu Xi " ).
                replace(": Jiang Hou Po ", ": Hou Po " ).
                replace(": Huai Hua ", ": Huai Mi " ).
                replace(": Wei Sheng Jiang ", ": Sheng Jiang ").
                replace(": Bai Ye ", ": Ce Bai Ye " ).
                replace(": Huai Niu Xi ", ": Niu Xi " ).
                replace(": Shan Zhi Zi ", ": Zhi Zi " ).
                replace(": Wu Zei Gu ", ": Hai Piao Xiao " ).
                replace(": Wei Jing ", ": Lu Gen " );
        boolean useDivider = false;

        for (String tempString : herbString.split("\n"))
        {
            String line = "";
            tempString = tempString.trim();
            String matchString = ":";
            int place = tempString.indexOf(matchString);
            // ":" wins when a line has both markers; ") " is used only for lines with no colon,
            // such as numbered entries.
            if (place == -1)
            {
                matchString = ") ";
                place = tempString.indexOf(matchString);
            }
            if (place != -1)
            {
                String record = tempString;
                // The name starts two characters after the match
                int start = Math.min(place + 2, record.length());
                if (getEverything == true)
                    line = tempString.substring(start, record.length()).trim();
                else
                {
                    // Searching from start ignores any " (" that comes before the name.
                    int dosage = record.indexOf(" (", start);
                    if (dosage == -1)
                        dosage = record.length();

                    line = tempString.substring(start, dosage);
                }
                // A line whose name comes out empty still adds an entry, so the output can contain
                // back-to-back dividers.
                if (useDivider == false)
                {
                    lines.append(String.format(Locale.getDefault(), "%s",
                            line.trim()));
                    useDivider = true;
                }
                else
                    lines.append(String.format(Locale.getDefault(), "%s%s",
                            divider, line.trim()));
            }
        }
        return lines.toString();
    }

    /**
     * Rewrites a single herb name, matching anywhere in it rather than only after ": " as
     * extractHerbNames does. "Chao" and "Duan" are stripped unless the name contains Jiu Chao
     * Huang or Xu Duan, and the final trim removes the spaces this leaves, so "Chao Bai Zhu"
     * becomes "Bai Zhu". Fu Zi and Bai Ye are renamed only when they are the whole name, so an
     * existing Zhi Fu Zi or Ce Bai Ye is not prefixed twice.
     */
    public static String normalizeHerbName(String herb)
    {
        String result = herb.replace("Fu Chao", "");
        if (result.contains("Jiu Chao Huang"))
            ;
        else
            result = result.replace("Chao", "");

        if (result.contains("Xu Duan"))
            ;
        else
            result = result.replace("Duan", "");
        result = result.replace("Jing Jie Sui", "Jing Jie");
        result = result.replace("Bai Shao Yao", "Bai Shao");
        result = result.replace("Zhi Chuan Shan Jia", "Chuan Shan Jia");
        result = result.replace("Jiu Xi Da Huang", "Da Huang");
        result = result.replace("Bao Fu Zi", "Zhi Fu Zi" );
        if (result.equalsIgnoreCase("Fu Zi"))
            result = result.replace("Fu Zi", "Zhi Fu Zi" );
        result = result.replace("Dang Gui Wei", "Dang Gui" );
        result = result.replace("Jiu Chuan Niu Xi", "Niu Xi" );
        result = result.replace("Jiang Hou Po", "Hou Po" );
        result = result.replace("Huai Hua", "Huai Mi");
        result = result.replace("Wei Sheng Jiang", "Sheng Jiang" );
        if (result.equalsIgnoreCase("Bai Ye"))
            result = result.replace("Bai Ye", "Ce Bai Ye" );
        // The trim below removes the trailing space added here only when Niu Xi ends the name.
        result = result.replace("Huai Niu Xi", "Niu Xi " );
        result = result.replace("Shan Zhi Zi", "Zhi Zi" );
        result = result.replace("Wu Zei Gu", "Hai Piao Xiao" );
        result = result.replace("Wei Jing", "Lu Gen" );
        result = result.trim();
        return result;
    }


    /**
     * Takes one term per line and removes every "- " first, so a bullet such as "- Si Wu Tang"
     * becomes "Si Wu Tang". Terms use the same AND/OR pinyin-or-English form as
     * buildFormulaAndWhere.
     */
    public static String buildFormulaLineWhere(String currentSubstring) {
        StringBuilder whereBuilder = new StringBuilder();
        String[] formulas = currentSubstring.replace("- ", "").split("\n");
        boolean useWhere = true;
        for (String s : formulas)
        {
            s = escapeQuotes(s.trim());
            String statement;
            if (useWhere == true)
            {
                statement = String.format(
                        Locale.getDefault(),
                        " AND xxxx.formulas.pinyin LIKE '%s' OR xxxx.formulas.english LIKE '%s'",
                        s, s);
                useWhere = false;
            }
            else
                statement = String.format(
                        Locale.getDefault(),
                        " OR xxxx.formulas.pinyin LIKE '%s' OR xxxx.formulas.english LIKE '%s'",
                        s, s);

            whereBuilder.append(statement);
        }
        return whereBuilder.toString();
    }

    /**
     * Reduces the text to one herb name per line with extractHerbNames and title-cases each name.
     * The name returned by MateriaMedicaQueries.lookupAltName is then used in pinyin, English and
     * botanical LIKE tests. When formulaToUse is Shi Hui San and the name is Da Ji, the pinyin
     * test is narrowed to rows with mmcategory 19. In the ordinary case the first clause starts
     * with WHERE and no leading space, so the caller's preceding text must end in one.
     */
    public static String buildMateriaMedicaWhere(String herbString, String formulaToUse, SQLiteDatabase database) {
        StringBuilder materiaBuilder = new StringBuilder();
        boolean useWhere = true;

        String herbString2 = SearchQueryBuilder.extractHerbNames(herbString, "\n", false);
        String[] herbs2 = herbString2.split("\n");
        for (String s : herbs2)
        {
            // Escaping is applied to the looked-up name, since that string, not the raw input, is
            // what gets placed in the SQL.
            String Matched_Text = escapeQuotes(MateriaMedicaQueries.lookupAltName(database, TextHelper.toTitleCase(s.trim())));
            String statement;
            if (useWhere == true)
            {
                if (formulaToUse.equalsIgnoreCase("Shi Hui San") && Matched_Text.equalsIgnoreCase("Da Ji"))
                    statement = String.format(
                            Locale.getDefault(),
                            " WHERE (xxxx.materiamedica.pinyin LIKE '%s' AND xxxx.materiamedica.mmcategory=19)", Matched_Text.trim() );
                else
                    statement = "WHERE xxxx.materiamedica.pinyin LIKE '" + Matched_Text.trim() + "' ";

                statement += " OR xxxx.materiamedica.english LIKE '" + Matched_Text.trim() + "' ";
                statement += " OR xxxx.materiamedica.botanical LIKE '" + Matched_Text.trim() + "' ";

                useWhere = false;
            }
            else {
                if (formulaToUse.equalsIgnoreCase("Shi Hui San") && Matched_Text.equalsIgnoreCase("Da Ji"))
                    statement = String.format(
                            Locale.getDefault(),
                            " OR (xxxx.materiamedica.pinyin LIKE '%s' AND xxxx.materiamedica.mmcategory=19)", Matched_Text.trim() );
                else
                    statement = " OR xxxx.materiamedica.pinyin LIKE '" + Matched_Text.trim() + "' ";

                statement += " OR xxxx.materiamedica.english LIKE '" + Matched_Text.trim() + "' ";
                statement += " OR xxxx.materiamedica.botanical LIKE '" + Matched_Text.trim() + "' ";
            }

            materiaBuilder.append(statement);
        }
        return materiaBuilder.toString();
    }

    /**
     * Uses the same column tests as buildMateriaMedicaWhere, but takes each whole line up to " ("
     * as a name through stripNotesAndJoin, with no colon parsing and no Shi Hui San case.
     */
    public static String buildMateriaMedicaWhereByDb(String currentSubstring, SQLiteDatabase database) {
        StringBuilder materiaBuilder = new StringBuilder();
        boolean useWhere = true;

        String currentString2 = SearchQueryBuilder.stripNotesAndJoin(currentSubstring, "\n");
        String[] herbs2 = currentString2.split("\n");
        for (String s : herbs2)
        {
            String Matched_Text = escapeQuotes(MateriaMedicaQueries.lookupAltName(database, TextHelper.toTitleCase(s.trim())));
            String statement;
            if (useWhere == true)
            {
                statement = "WHERE";
                statement += " xxxx.materiamedica.pinyin LIKE '" + Matched_Text.trim() + "' ";
                statement += " OR xxxx.materiamedica.english LIKE '" + Matched_Text.trim() + "' ";
                statement += " OR xxxx.materiamedica.botanical LIKE '" + Matched_Text.trim() + "' ";

                useWhere = false;
            }
            else
            {
                statement = " OR xxxx.materiamedica.pinyin LIKE '" + Matched_Text.trim() + "' ";
                statement += " OR xxxx.materiamedica.english LIKE '" + Matched_Text.trim() + "' ";
                statement += " OR xxxx.materiamedica.botanical LIKE '" + Matched_Text.trim() + "' ";
            }

            materiaBuilder.append(statement);
        }
        return materiaBuilder.toString();
    }

    /**
     * Trims each line, cuts it at the first " (" and rejoins with divider. Unlike extractHerbNames
     * every line is kept, so "Ren Shen (9g)\n\nGan Cao" with "\n" gives "Ren Shen\n\nGan Cao",
     * blank entry included.
     */
    public static String stripNotesAndJoin(String herbString, String divider)
    {
        StringBuilder lines = new StringBuilder();
        boolean useDivider = false;
        for (String tempString : herbString.split("\n"))
        {
            tempString = tempString.trim();
            int index = tempString.indexOf(" (");
            if (index == -1)
                index = tempString.length();
            tempString = tempString.substring(0, index);
            if (useDivider == false)
            {
                lines.append(String.format(Locale.getDefault(), "%s",
                        tempString.trim()));
                useDivider = true;
            }
            else
                lines.append(String.format(Locale.getDefault(), "%s%s",
                        divider, tempString.trim()));

        }
        return lines.toString();
    }

    public static String buildPointsLocationWhere(String currentSubstring) {
        StringBuilder whereBuilder = new StringBuilder();
        // A term is kept only if it contains one of these prefixes, matched case-sensitively
        // anywhere in the term.
        String[] prefixes = {"BL", "DU", "GB", "HT", "KI", "LI", "LV", "LU", "PC", "REN", "SI", "SJ", "SP", "ST", "TB", "TW",
                "M-HN", "N-HN", "M-BW", "N-BW", "M-CA", "N-CA", "M-UE", "N-UE", "M-LE", "N-LE"};
        // Colons also split here while "+", " or " and "; " do not. So "ST-36: Zu San Li" yields
        // "ST-36" and "Zu San Li", and only the first passes the prefix test.
        String[] items = currentSubstring.replace(" and ", ",").replace("\n", ",").replace("(", ",").replace(")", ",").replace(":", ",").split(",");
        boolean useWhere = true;
        for (String s : items)
        {
            s = escapeQuotes(s.trim());
            boolean worthyOfWhere = false;
            for (String ptLocation : prefixes)
            {
                int pos = s.indexOf(ptLocation);
                if (pos != -1)
                {
                    worthyOfWhere = true;
                    break;
                }
            }
            if (worthyOfWhere == true) {
                // The REPLACE test drops hyphens from the stored name, so an input such as "ST36"
                // still matches a stored "ST-36". If no term qualifies, the result is an empty
                // string.
                whereBuilder.append(String.format(Locale.getDefault(),
                        " %s xxxx.pointslocation.common_name LIKE '%s' OR REPLACE(xxxx.pointslocation.common_name, '-', '') LIKE '%s' OR xxxx.pointslocation.name LIKE '%s'",
                        useWhere ? "WHERE" : "OR", s, s, s));
                useWhere = false;
            }
        }
        return whereBuilder.toString();
    }

    /**
     * Spaces also split terms, so each word is matched on its own. Runs of commas left by adjacent
     * separators are collapsed and a leading one removed, so "Wiry, slippery" becomes
     * "Wiry,slippery". The fragment has no WHERE: it starts with req_state_board equal to 1 or 0,
     * opens an AND group that is closed at the end, and matches name and pinyin by substring.
     */
    public static String buildPulseDiagWhere(String currentSubstring, boolean reqStateBoard) {
        StringBuilder whereBuilder = new StringBuilder();
        // Replace all weird spaces, newlines, commas, etc.
        currentSubstring = currentSubstring
                .replace(" and ", ",")
                .replace("\n", ",")
                .replace(" or ", ",")
                .replace("(", ",")
                .replace(")", ",")
                .replace("; ", ",")
                .replace(" ", ",")
                .replaceAll(",+", ",")
                .replaceAll("^,", "");

        // Empty input still gives one empty term, and LIKE '%%' then matches every non-null name.
        String[] items = currentSubstring.split(",");
        boolean useFor = true;
        for (String s : items)
        {
            s = escapeQuotes(s.trim());
            String statement;
            if (useFor == true)
            {
                statement = " xxxx.pulsediag.req_state_board=" + Integer.toString(reqStateBoard == true ? 1 : 0);
                statement += " AND (xxxx.pulsediag.name LIKE '%" + s + "%'";
                // Here %% is plain text, not a format escape. In LIKE two % act as one, so this
                // matches alternate names that contain the term between dots.
                statement += " OR xxxx.pulsediag.pinyin LIKE '%" + s + "%' OR xxxx.pulsediag.alternate_names LIKE '%%." + s + ".%%' ";
                useFor = false;
            }
            else
            {
                statement = " OR xxxx.pulsediag.name LIKE '%" + s + "%'";
                statement += " OR xxxx.pulsediag.pinyin LIKE '%" + s + "%' OR xxxx.pulsediag.alternate_names LIKE '%%." + s + ".%%' ";
            }
            whereBuilder.append(statement);
        }
        whereBuilder.append(") ");
        return whereBuilder.toString();
    }

    /**
     * Uses the same splitting as buildAuricularWhere, and cuts each term at " - " when that is not
     * at its start, so "77.08 - Si Hua Shang" searches for "77.08". The first term has no WHERE or
     * AND, so the caller supplies the keyword. Each term is tested against point number, name and
     * English name.
     */
    public static String buildMasterTungWhere(String currentSubstring) {
        StringBuilder whereBuilder = new StringBuilder();

        String[] items = currentSubstring.replace(" and ", ",").replace("\n", ",").replace("+",",").replace(" or ", ",").replace("(", ",").replace(")", ",").replace("; ",",").split(",");
        boolean useWhere = true;
        for (String s : items)
        {
            s = escapeQuotes(s.trim());

            int ptLocationFirst = s.indexOf(" - ");
            if (ptLocationFirst > 0) {
                s = s.substring(0, ptLocationFirst);
            }

            String statement;
            if (useWhere)
            {
                statement = " xxxx.mastertung.point_number LIKE '" + s + "' ";
                statement += " OR xxxx.mastertung.name LIKE '" + s + "' ";
                statement += " OR xxxx.mastertung.english_name LIKE '" + s + "' ";
                useWhere = false;
            }
            else
            {
                statement = " OR xxxx.mastertung.point_number LIKE '" + s + "' ";
                statement +=  " OR xxxx.mastertung.name LIKE '" + s + "' ";
                statement +=   " OR xxxx.mastertung.english_name LIKE '" + s + "' ";
            }
            whereBuilder.append(statement);
        }

        return whereBuilder.toString();
    }

    /**
     * Collects point numbers from the text and builds WHERE point_number LIKE ... OR ... with one
     * clause per number. The pattern matches digits, a dot and two digits, and the length check
     * keeps only matches of five or more characters. So "77.08" is kept, "1.23" is dropped, and a
     * longer run such as "77.081" yields "77.08". Repeated numbers give repeated clauses, and text
     * with no numbers gives an empty string.
     */
    public static String buildPointNumberWhere(String herbString) {
        StringBuilder whereBuilder = new StringBuilder();

        ArrayList<String> points = new ArrayList<>();
        Pattern pattern = Pattern.compile("[0-9][0-9]*\\.[0-9][0-9]");
        Matcher matcher = pattern.matcher(herbString);
        List<String> matches = new ArrayList<String>();
        while (matcher.find())
            if (matcher.group().length() >= 5)
                matches.add(matcher.group());

        for (String s : matches)
        {
            points.add(s);
        }

        // At most one of A.01 to A.07 is added: the first, in that order, found past the first
        // character of the text.
        if (herbString.indexOf("A.01" ) > 0)
            points.add("A.01");
        else
            if (herbString.indexOf("A.02" ) > 0)
                points.add("A.02");
            else
                if (herbString.indexOf("A.03" ) > 0)
                    points.add("A.03");
                else
                    if (herbString.indexOf("A.04" ) > 0)
                        points.add("A.04");
                    else
                        if (herbString.indexOf("A.05" ) > 0)
                            points.add("A.05");
                        else
                            if (herbString.indexOf("A.06" ) > 0)
                                points.add("A.06");
                            else
                                if (herbString.indexOf("A.07" ) > 0)
                                    points.add("A.07");

        boolean useWhere = true;
        for (String s : points)
        {
            s = s.trim();

            String statement;
            if (useWhere)
            {
                statement = String.format(Locale.getDefault(),
                        " WHERE xxxx.mastertung.point_number LIKE '%s'",
                        s.trim());
                useWhere = false;
            }
            else
                statement =String.format(Locale.getDefault(),
                        " OR xxxx.mastertung.point_number LIKE '%s'",
                        s.trim());


            whereBuilder.append(statement);
        }
        return whereBuilder.toString();
    }

    /**
     * Uses the same detection as buildPointNumberWhere, so it returns true exactly when that
     * method would return a non-empty fragment; the two must change together.
     */
    public static boolean hasPointNumbers(String herbString)
    {
        ArrayList<String> points = new ArrayList<>();
        Pattern pattern = Pattern.compile("[0-9][0-9]*\\.[0-9][0-9]");
        Matcher matcher = pattern.matcher(herbString);
        List<String> matches = new ArrayList<String>();
        while (matcher.find())
            if (matcher.group().length() >= 5)
                matches.add(matcher.group());

        for (String s : matches)
        {
            points.add(s);
        }
        if (herbString.indexOf("A.01" ) > 0)
            points.add("A.01");
        else
        if (herbString.indexOf("A.02" ) > 0)
            points.add("A.02");
        else
        if (herbString.indexOf("A.03" ) > 0)
            points.add("A.03");
        else
        if (herbString.indexOf("A.04" ) > 0)
            points.add("A.04");
        else
        if (herbString.indexOf("A.05" ) > 0)
            points.add("A.05");
        else
        if (herbString.indexOf("A.06" ) > 0)
            points.add("A.06");
        else
        if (herbString.indexOf("A.07" ) > 0)
            points.add("A.07");

        if (points.size() > 0)
            return true;
        return false;
    }
}
