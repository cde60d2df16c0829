/*
 * send() builds a new Session from the current fields on each call, so any setter takes effect on
 * the next send. The object is also its own Authenticator, which gives the user and password to
 * the session when login is on.
 */
package com.drasalin.tcmaid.network;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain-text message over SMTP (JavaMail). The server fields are set once; subject, body,
 * recipients and sender may be changed between sends. An empty password sends without logging in.
 * Addresses that do not parse (an empty one too) make send() throw, and nothing is sent.
 */
public class MailSender extends Authenticator {
    private String user = "";
    private String password = "";
    private String host = "";
    /**
     * Used unless setPort is called.
     */
    private String port = "25";
    private String subject = "";
    private String body = "";
    private String from = "";
    private String[] to = new String[0];

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String[] to) {
        this.to = to;
    }

    public void send() throws MessagingException {
        // Login is on only for a non-null, non-empty password; it also decides auth and whether
        // STARTTLS is required.
        boolean login = password != null && password.length() > 0;

        Properties props = new Properties();
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", port);
        props.put("mail.smtp.auth", Boolean.toString(login));
        // STARTTLS is always tried when offered, but only a login send fails on a server without
        // it.
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.starttls.required", Boolean.toString(login));
        // Connect and read timeouts of 15000 ms each.
        props.put("mail.smtp.connectiontimeout", "15000");
        props.put("mail.smtp.timeout", "15000");
        // The authenticator is passed only with login, so the session never asks for a password
        // otherwise.
        Session session = Session.getInstance(props, login ? this : null);

        MimeMessage message = new MimeMessage(session);
        // Strict parsing: a malformed address throws AddressException, a MessagingException,
        // before anything connects.
        message.setFrom(new InternetAddress(from, true));
        InternetAddress[] recipients = new InternetAddress[to.length];
        for (int i = 0; i < to.length; i++) {
            recipients[i] = new InternetAddress(to[i], true);
        }
        message.setRecipients(Message.RecipientType.TO, recipients);
        // UTF-8 is set for both subject and body.
        message.setSubject(subject, "UTF-8");
        message.setText(body, "UTF-8");
        message.setSentDate(new Date());
        Transport.send(message);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // JavaMail calls this when the session authenticates, which only happens with login on.
        return new PasswordAuthentication(user, password);
    }
}
