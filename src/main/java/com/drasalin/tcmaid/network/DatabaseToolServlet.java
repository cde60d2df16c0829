/*
 * Serves a database tools page over the embedded HTTP server and takes a multipart upload that
 * replaces either the user database or the unlock file. doPost reads the "file" request parameter
 * and accepts it only when it matches one of those two known names, ignoring case; the match picks
 * the target directory. It then moves the first uploaded temp file, which the multipart filter
 * leaves in a request attribute, to that directory and name. It writes the same page with a count
 * and, after a successful move, sets the shared MainFragment2.dbReplaced flag.
 */
package com.drasalin.tcmaid.network;

import com.drasalin.tcmaid.MainFragment2;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DatabaseToolServlet extends HttpServlet {
    @Override
    protected void doGet(HttpServletRequest request,
                         HttpServletResponse response)
    {
        // GET only sets a 200 text/html response and writes no body; the page itself is written
        // only by doPost.
        response.setContentType("text/html");
        response.setStatus(HttpServletResponse.SC_OK);
    }

    //----------------------------------------------------------
    // Manages file POST request from browser
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        System.out.println("POST");

        // Both stay empty when no "file" parameter matches a known name, so the path built below
        // is then empty too.
        String dirName = "";
        String fileName = "";

        Enumeration<String> params = request.getParameterNames();
        while (params.hasMoreElements()) {
            String name = params.nextElement();
            String value = request.getParameter(name);
            // Only the first parameter named "file" (in any case) is examined, because the loop
            // breaks whether or not its value matched; if the value equals both names, the second
            // check wins.
            if (name.equalsIgnoreCase("file")) {
                if (value.equalsIgnoreCase(MainFragment2.unlockFileName)) {
                    dirName = MainFragment2.templatePath;
                    fileName = value;
                }
                if (value.equalsIgnoreCase(MainFragment2.userDatabaseName)) {
                    dirName = MainFragment2.databaseDirectory;
                    fileName = value;
                }
                break;
            }
        }

        // The multipart filter stores the uploaded parts here as temp files; this is null when the
        // filter did not run for the request.
        ArrayList<?> files = (ArrayList<?>)request.getAttribute("org.eclipse.jetty.servlet.MultiPartFilter.files");
        System.out.println("Files: " + files);

        int fileCount = 0;
        if (files != null && files.size() > 0) {
            // Only the first uploaded file is used, and any others are ignored.
            File file = (File)files.get(0);
            System.out.println("File: " + file);
            // Directory and name are joined with no separator, so dirName must already end with
            // one; for example "dir/" + "name" gives "dir/name".
            String path = String.format(Locale.getDefault(), "%s%s", dirName, fileName);
            // renameTo reports failure by returning false rather than by throwing, and fileCount
            // then stays 0.
            if (file.renameTo(new File(path))) {
                System.out.println("Upload success"); fileCount++;
            } else System.err.println("Rename failed");
        }

        response.setContentType("text/html");
        response.setStatus(HttpServletResponse.SC_OK);
        writePage(response.getWriter(), "Received " + fileCount + " file(s).");
        System.out.println("POST done");

        // The flag is set only after the response page has been written, and only when the move
        // succeeded.
        if (fileCount > 0) MainFragment2.dbReplaced = true;
    }

    //----------------------------------------------------------
    // Builds out the HTML code for display in the Browser
    protected void writePage(PrintWriter out, String message) {
        out.println("<html><head>");
        out.println("<title>TcmClinicAid</title>");
        out.println("<style>html {background-color:#eeeeee} " +
                "body { background-color:#FFFFFF; font-family:Tahoma,Arial,Helvetica,sans-serif; font-size:18x; " +
                "margin-left:15%; margin-right:15%; border:3px groove #006600; padding:15px; } </style>");
        out.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>");
        out.println("</head><body>");
        out.println(String.format(Locale.getDefault(), "<img src=\"%s\" style=\"float:right;\"/>", "tcmClinicAid.png"));
        out.println("<h1>TcmClinicAid</h1>");
        out.println("<h2>Database Tools</h2>");
        // The download link points at "/" plus the database name, so the server must serve the
        // database file at that path.
        out.println(String.format("<p>Click here to <a href=\"/%s\">download the SQLite Database</a> to your PC&#47;Mac for safe-keeping.<br><br>"
                + "You can also upload a previously stored version of the <strong>%s</strong> database via the file upload tool "
                + "(see below) to replace the current <i>user database</i>.<br><br>Note: <i>You will have to restart the application for the "
                + "uploaded <strong>%s</strong> to take effect.</i></p>", MainFragment2.userDatabaseName, MainFragment2.userDatabaseName,
                MainFragment2.userDatabaseName));
        out.println("<form id=\"upload\" name=\"upload\" action=\"/files\" enctype=\"multipart/form-data\" method=\"post\">");
        out.println("<label>Upload File:");
        // The file input is named "file", the same parameter name that doPost searches for.
        out.println("<input type=\"file\" name=\"file\" value=\"\" />");
        out.println("</label>");
        out.println("<label>");
        out.println("<input type=\"submit\" name=\"button\" id=\"button\" value=\"Submit\" />");
        out.println("</label>");
        out.println("</form>");
        out.println(String.format(Locale.getDefault(), "<p>%s</p>", message));
        out.println(String.format("<p style=\"text-align:right;\"><small>TcmClinicAid %s<br />&copy;2019 ExampleVendor.example</small></p>", MainFragment2.databaseVersion));
        out.println("</body></html>");
    }
}
