package com.drasalin.tcmaid.network;

import java.io.File;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

import org.eclipse.jetty.servlets.MultiPartFilter;

// Points the multipart upload temp dir at the app's files directory
public class TempDirMultiPartFilter extends MultiPartFilter {
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        File tmpDir = new File("/data/data/com.drasalin.tcmaid/files");
        filterConfig.getServletContext().setAttribute("javax.servlet.context.tempdir", tmpDir);
        super.init(filterConfig);
    }
}
