package com.drasalin.tcmaid.network;

import java.io.File;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

import org.eclipse.jetty.servlets.MultiPartFilter;

// Points the multipart upload temp dir at the app's files directory
public class TempDirMultiPartFilter extends MultiPartFilter {
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // Beside the databases directory the app found through its Context; made as getFilesDir() would
        File tmpDir = new File(new File(com.drasalin.tcmaid.MainFragment2.databaseDirectory).getParentFile(), "files");
        tmpDir.mkdirs();
        filterConfig.getServletContext().setAttribute("javax.servlet.context.tempdir", tmpDir);
        super.init(filterConfig);
    }
}
