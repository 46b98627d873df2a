/*
 * Sends plain-text mail through a JavaMail Session that the constructor builds once. The sender
 * acts as its own Authenticator, so the session gets the login from getPasswordAuthentication
 * whenever SMTP auth is needed. Each sendMail call builds a MimeMessage, then Transport.send
 * connects, delivers and disconnects.
 */
package com.pririnor.encyclopedia.email;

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
 * Sends e-mail over SMTP, logging in with the given user and password.
 * The SMTP server is set by the system properties holidays.mail.host and holidays.mail.port.
 */
public class MailSender extends Authenticator {

    private final String user;
    private final String password;
    private final Session session;

    public MailSender(String user, String password) {
        this.user = user;
        this.password = password;

        Properties properties = new Properties();
        properties.setProperty("mail.transport.protocol", "smtp");
        // The system properties are read only here, so changing them later has no effect on a
        // sender that already exists.
        properties.setProperty("mail.smtp.host", System.getProperty("holidays.mail.host", "holidays.example"));
        properties.setProperty("mail.smtp.port", System.getProperty("holidays.mail.port", "587"));
        properties.setProperty("mail.smtp.auth", "true");
        // getInstance, not getDefaultInstance, so each sender gets its own session with these
        // properties and credentials.
        session = Session.getInstance(properties, this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    /**
     * @param recipients comma separated addresses
     */
    public synchronized void sendMail(String subject, String body, String sender, String recipients) throws MessagingException {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        // Throws AddressException, a MessagingException, when the list is malformed; every parsed
        // address gets the message.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        message.setSubject(subject);
        message.setText(body);
        // Runs inside the synchronized method, so one sender delivers one message at a time.
        Transport.send(message);
    }
}
