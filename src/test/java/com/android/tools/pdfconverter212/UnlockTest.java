/*
 * Robolectric test of the password-removal screen, built directly. It writes a PDF that iText
 * encrypts under the user password "secret" and registers and picks it. It then tries no password,
 * a wrong one and the right one, checking each toast and that a failure leaves the file encrypted.
 * Success must rewrite the file unencrypted at the same path with its text intact.
 */
package com.android.tools.pdfconverter212;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.android.tools.pdfconverter212.activity.GoBaoMatActivity;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

public class UnlockTest extends ToolTest {
    /** Job 20 (nothing starts the screen): a wrong password fails; the right one saves the PDF in place unlocked; progress, then home; again; back closes. */
    @Test
    public void removesPasswordInPlace() throws Exception {
        // Unlike ToolTest.openTool, no app permissions are granted before the screen is built.
        GoBaoMatActivity screen = Robolectric.buildActivity(GoBaoMatActivity.class).setup().get();
        screen.findViewById(R.id.txtMoKhoaBaoMat).performClick();
        assertToast(R.string.chua_chon_pdf_muon_go_khoa);
        File locked = new File(folder(), "locked.pdf");
        Document document = new Document();
        // The user password is "secret" and the owner password is "owner", with printing allowed
        // and 128-bit standard encryption.
        PdfWriter.getInstance(document, new FileOutputStream(locked)).setEncryption("secret".getBytes(),
                "owner".getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.STANDARD_ENCRYPTION_128);
        document.open();
        document.add(new Paragraph("private page"));
        document.close();
        // The row is saved so the picker lists the file.
        saveRow(locked);
        pick(screen, R.id.txtChonTep, "locked.pdf");
        assertEquals("locked.pdf", text(screen, R.id.txtFileName));

        EditText password = screen.findViewById(R.id.edtMatKhauBaoMat);
        // No password has been typed yet.
        screen.findViewById(R.id.txtMoKhoaBaoMat).performClick();
        assertToast(R.string.vui_long_nhap_mk);
        password.setText("wrong");
        screen.findViewById(R.id.txtMoKhoaBaoMat).performClick();
        assertToast(R.string.chuyen_doi_that_bai);
        // The file still needs a password after the failed try, so a wrong password leaves it
        // untouched.
        assertThrows(BadPasswordException.class, () -> new PdfReader(locked.getPath()));
        password.setText("secret");
        screen.findViewById(R.id.txtMoKhoaBaoMat).performClick();

        assertHome(afterProgress(screen));
        // The same path now opens without any password.
        assertFalse(new PdfReader(locked.getPath()).isEncrypted());
        assertArrayEquals(new String[]{"private page"}, pdfPages(locked));
        // A second tap, with the file unlocked and "secret" still typed, also completes and goes
        // home.
        screen.findViewById(R.id.txtMoKhoaBaoMat).performClick();
        assertHome(afterProgress(screen));
        screen.findViewById(R.id.imgBack).performClick();
        assertTrue(screen.isFinishing());
    }
}
