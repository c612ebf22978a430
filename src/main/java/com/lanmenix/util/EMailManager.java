/*
 * Sends one HTML mail by speaking SMTP directly on port 25. sendMail writes each step through
 * command, which sends the line and waits for the reply. expect checks that every reply line
 * starts with the code for that step. A missing or unexpected reply throws IOException, and
 * try-with-resources closes the socket.
 */
package com.lanmenix.util;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * 发送邮件（SMTP，端口25，AUTH LOGIN），正文为HTML。
 */
public class EMailManager {
    public static void sendMail(String subject, String to, String content, String from, String password,
                                String host) throws IOException {
        try (Socket socket = new Socket(host, 25)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                    StandardCharsets.UTF_8));
            OutputStream output = socket.getOutputStream();
            // The server speaks first, so its 220 greeting is read before any command is sent.
            expect(reader, "220");
            command(output, reader, "EHLO localhost", "250");
            command(output, reader, "AUTH LOGIN", "334");
            // AUTH LOGIN takes the user name and then the password, each Base64-encoded on its own
            // line; the from address serves as the user name.
            command(output, reader, encode(from), "334");
            command(output, reader, encode(password), "235");
            command(output, reader, "MAIL FROM:<" + from + ">", "250");
            command(output, reader, "RCPT TO:<" + to + ">", "250");
            command(output, reader, "DATA", "354");
            // The subject is an RFC 2047 encoded word so non-ASCII text survives. A dot after a
            // newline is doubled so a body line cannot end the message early. The final "\r\n."
            // plus the line ending that command appends ends the DATA section.
            command(output, reader, "From: " + from + "\r\nTo: " + to + "\r\nSubject: =?UTF-8?B?" + encode(subject)
                    + "?=\r\nContent-Type: text/html; charset=UTF-8\r\n\r\n" + content.replace("\n.", "\n..")
                    + "\r\n.", "250");
            command(output, reader, "QUIT", "221");
        }
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static void command(OutputStream output, BufferedReader reader, String line, String code)
            throws IOException {
        output.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        output.flush();
        expect(reader, code);
    }

    /** 读一条应答（多行时读到"code "开头的最后一行），不是期望的代码时抛出 */
    private static void expect(BufferedReader reader, String code) throws IOException {
        String line;
        do {
            line = reader.readLine();
            if (line == null || !line.startsWith(code)) {
                throw new IOException("SMTP: " + line);
            }
        } while (line.length() > 3 && line.charAt(3) == '-');
    }
}
