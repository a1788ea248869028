/*
 * Checks a norm's PDF from download to share. The first test opens resolution 809 from the norms
 * list, accepts the dialog shown before the full text, and waits in the viewer until its view
 * holds a file. It then compares that file's bytes with the stub server's data file and shares it,
 * reading the content URI out of the chooser it starts. Back on the same detail screen it opens a
 * related document from a second host. The second test starts the viewer directly with an address
 * meant to fail and waits for the error toast.
 */
package gf.qapmultas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import gf.qapmultas.materiais.NormasActivity;
import gf.qapmultas.materiais.ResolucaoDetalheActivity;
import gf.qapmultas.materiais.ResolucaoListaActivity;
import gf.qapmultas.util.PDFViewActivity;
import org.robolectric.shadows.ShadowToast;

/** A norm's PDF: downloaded from the document host, shown, shared through the FileProvider. */
public class PdfTest extends AppTestBase {

    /**
     * Polls the viewer in 200 ms steps, five per second, until its view reports a file or the time
     * runs out; for example, 20 seconds gives at most 100 idles. It returns the activity either
     * way, so a caller that needs the file must assert on it.
     */
    static PDFViewActivity shown(int seconds) throws Exception {
        PDFViewActivity pdf = follow(PDFViewActivity.class, 10);
        assertNotNull(pdf);
        PDFView view = pdf.findViewById(R.id.idPDFView);
        for (int i = 0; i < seconds * 5 && view.getFile() == null; i++) idle(200);
        return pdf;
    }

    @Test
    public void fullTextAndRelatedDocumentAreDownloadedShownAndShared() throws Exception {
        NormasActivity normas = NormsTest.openNormas();
        click(normas, R.id.txtResolucoes);
        ResolucaoListaActivity list = follow(ResolucaoListaActivity.class, 10);
        // Resolution 809 is chosen here because the later URL, file name and shared URI checks all
        // depend on that number.
        ResolucaoDetalheActivity detail = NormsTest.openFromList(list, R.id.rv_resolucoes, "809", ResolucaoDetalheActivity.class);

        // The full text: the QAP-version warning first, then the file from the document host.
        click(detail, R.id.cvResIntegra);
        idle(300);
        // Without a tap on the dialog's positive button the viewer never starts, and the idle
        // above gives the dialog time to appear before it is fetched.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PDFViewActivity pdf = shown(20);
        // The viewer receives the remote address in the "pdf" extra. Only the prefix is compared
        // because a hash query follows it.
        String url = pdf.getIntent().getStringExtra("pdf");
        assertTrue(url, url.startsWith("https://static.docs-host.example/pdfs/resolucoes/resolucao_809.pdf?hash="));
        File file = ((PDFView) pdf.findViewById(R.id.idPDFView)).getFile();
        assertEquals("resolucao_809.pdf", ((TextView) pdf.findViewById(R.id.idPDFView)).getText().toString());
        // The byte-for-byte comparison with the stub server's data file shows that the viewer
        // holds exactly what was downloaded.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/documento.pdf").toPath()), Files.readAllBytes(file.toPath()));

        // Sharing must start a chooser that wraps the real send intent, so the stream URI is read
        // from the chooser's inner EXTRA_INTENT.
        shadowOf(pdf).clickMenuItem(R.id.share);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is exposed under the app's FileProvider authority, in its cache path, with the
        // same name the viewer shows.
        assertEquals("content://gf.qapmultas.fileprovider/cache/resolucao_809.pdf", shared.toString());
        // Finishing the viewer returns to the detail screen, which the test still uses for the
        // related document.
        pdf.finish();

        // A related document (DocumentHelper): Resolução 432 opens from the PDF host.
        ViewGroup docs = detail.findViewById(R.id.layoutDocumentos);
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, ignoring case.
        // Exactly one match is required, and the section's texts are printed if the count differs.
        docs.findViewsWithText(found, "Resolução 432", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(NormsTest.texts(docs), 1, found.size());
        // The button that opens the document sits in the same row as its label, so it is found
        // through the label's parent.
        View button = ((View) found.get(0).getParent()).findViewById(R.id.btn);
        button.performClick();
        PDFViewActivity related = shown(20);
        assertTrue(related.getIntent().getStringExtra("pdf").startsWith("https://static.pdfhost.example/pdfs/resolucoes/resolucao_432.pdf?hash="));
        assertEquals("resolucao_432.pdf", ((TextView) related.findViewById(R.id.idPDFView)).getText().toString());
    }

    @Test
    public void aDownloadThatFailsSaysSo() throws Exception {
        // This skips all navigation and passes the two extras the detail screen would send. The
        // address is one the test expects to fail to download.
        launch(PDFViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), PDFViewActivity.class)
                .putExtra("pdf", "https://offline.example/resolucao_1.pdf").putExtra("arquivo", "resolucao_1.pdf"));
        // Only this exact message satisfies the wait, so an earlier toast with other text does not
        // end it early.
        assertTrue(idleUntil(() -> "Não foi possível abrir o arquivo, tente novamente mais tarde".equals(ShadowToast.getTextOfLatestToast()), 10));
    }
}
