/*
 * Runs Sendmail through MainRunner in a temporary folder against a GreenMail SMTP server on
 * loopback, then reads what that server received. Each test gets a fresh server on a free port
 * with one account. It also gets a message template whose ##NAME## markers match the column heads
 * of a tab-separated address list, and a file to attach. run puts the template, sender, subject,
 * and SMTP host and port in front of the test's own key=value arguments.
 */
package at.grid.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.grid.MainRunner;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Sendmail runs as a user starts it, against a real SMTP server on loopback (GreenMail). */
class SendmailTest {

    @TempDir
    Path dir;

    GreenMail smtp;

    @BeforeEach
    void start() throws Exception {
        // dynamicPort makes GreenMail pick a free port, which run reads back through
        // getSmtp().getPort().
        smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort())
                .withConfiguration(GreenMailConfiguration.aConfig().withUser("mailer", "secret"));
        smtp.start();
        Files.writeString(dir.resolve("msg.html"), "<p>##GREETING##,</p><p>for ##EMAIL##: ##FEE##</p>\n");
        // There are three data rows but only two addresses: the third row repeats the first
        // address, and the second row lacks its fee column.
        Files.writeString(dir.resolve("list.txt"), "GREETING\tEMAIL\tFEE\n"
                + "Dear Ann\tann@example.org\t$5\n" + "Hi Bob\tbob@example.org\n" + "Again\tann@example.org\t1\n");
        Files.writeString(dir.resolve("plan.txt"), "the plan");
    }

    @AfterEach
    void stop() {
        smtp.stop();
    }

    String run(String... args) throws Exception {
        // Five fixed arguments come first, then the test's own arguments, copied in after them.
        String[] all = new String[args.length + 5];
        all[0] = "MSG=msg.html";
        all[1] = "From=office@example.org";
        all[2] = "SUBJ=News";
        all[3] = "smtp=127.0.0.1";
        all[4] = "smtpport=" + smtp.getSmtp().getPort();
        System.arraycopy(args, 0, all, 5, args.length);
        return MainRunner.run(dir.toFile(), jvmOptions, Sendmail.class, all);
    }

    /**
     * JUnit creates a new instance per test, so a change made by one test never reaches another.
     */
    List<String> jvmOptions = List.of();

    @Test
    void sendsOneFilledMailARowWithTheAttachment() throws Exception {
        // pause=0 avoids waiting between mails; user and pwd log in to the account created above.
        String out = run("list=list.txt", "attach=plan.txt", "pause=0", "user=mailer", "pwd=secret");
        assertTrue(out.contains("address list read with 3 lines, 2 addresses found"), out);
        MimeMessage[] got = smtp.getReceivedMessages();
        assertEquals(2, got.length, out);
        assertEquals("ann@example.org", got[0].getAllRecipients()[0].toString());
        assertEquals("News", got[0].getSubject());
        assertEquals("office@example.org", got[0].getFrom()[0].toString());
        // the raw MIME text: the filled HTML part, then the attachment
        String first = GreenMailUtil.getWholeMessage(got[0]);
        assertTrue(first.contains("<p>Dear Ann,</p><p>for ann@example.org: $5</p>"), first);
        assertTrue(first.indexOf("filename=plan.txt") > first.indexOf("Dear Ann"), first);
        assertTrue(first.contains("\r\n\r\nthe plan\r\n"), first);
        // The missing fee is filled with an empty string.
        assertTrue(GreenMailUtil.getWholeMessage(got[1]).contains("<p>Hi Bob,</p><p>for bob@example.org: </p>"));
    }

    @Test
    void verifyBuildsTheMailsAndSendsNone() throws Exception {
        // VERIFY builds every mail but sends none.
        String out = run("list=list.txt", "VERIFY", "pause=0");
        assertTrue(out.contains("2 addresses found"), out);
        assertTrue(!out.contains("error"), out);
        assertEquals(0, smtp.getReceivedMessages().length);
    }

    @Test
    void sendsToOneAddress() throws Exception {
        String out = run("to=carl@example.org", "user=mailer", "pwd=secret");
        assertTrue(out.contains("... sent to carl@example.org"), out);
        MimeMessage[] got = smtp.getReceivedMessages();
        assertEquals(1, got.length);
        assertEquals("carl@example.org", got[0].getAllRecipients()[0].toString());
        // A single address fills only the EMAIL marker; the other markers stay in the text as
        // written.
        assertTrue(GreenMailUtil.getWholeMessage(got[0]).contains("<p>##GREETING##,</p><p>for carl@example.org: ##FEE##</p>"));
    }

    @Test
    void readsTheMessageAsUtf8() throws Exception {
        Files.writeString(dir.resolve("msg.html"), "<p>Grüße</p>\n");
        // The JVM's default charset differs from UTF-8, so the expected bytes appear only if the
        // template is read as UTF-8.
        jvmOptions = List.of("-Dfile.encoding=ISO-8859-1");
        String out = run("to=carl@example.org", "user=mailer", "pwd=secret");
        // quoted-printable UTF-8 bytes of ü and ß
        assertTrue(GreenMailUtil.getWholeMessage(smtp.getReceivedMessages()[0]).contains("<p>Gr=C3=BC=C3=9Fe</p>"), out);
    }

    @Test
    void logsInWithUserAndPassword() throws Exception {
        // A wrong password makes the send fail with an error line naming the address.
        String out = run("to=carl@example.org", "user=mailer", "pwd=wrong");
        assertTrue(out.contains("ERROR: carl@example.org"), out);
        assertEquals(0, smtp.getReceivedMessages().length);
        // The keys are also accepted in upper case.
        out = run("TO=dora@example.org", "USER=mailer", "PWD=secret");
        assertEquals(1, smtp.getReceivedMessages().length, out);
    }
}
