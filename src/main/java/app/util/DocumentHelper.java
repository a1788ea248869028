/*
 * Turns a separated list of legal document codes into DocumentItem rows, shows them as state and
 * federal sections, and opens the chosen document. findDocuments parses each code, looks federal
 * ones up through the DAOs and sorts the result newest first. populateDocuments calls it, keeps
 * state items only for the session user's UF, and inflates one button per item. A tap goes through
 * showDocumentDialog, which shows an article's text, asks whether to open the QAP or the full
 * version, or goes straight to openDocumentPdf. openDocumentPdf starts PDFViewActivity when
 * online.
 */
package app.util;

import util.AppUtils;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import gf.qapmultas.R;
import gf.qapmultas.util.PDFViewActivity;

import io.sentry.Sentry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import app.db.ArtigoDao;
import app.db.DeliberacaoDao;
import app.db.PortariaDao;
import app.db.ResolucaoDao;
import app.model.Appeal;
import app.model.DeadlineStatus;
import app.model.Fee;
import app.model.Officer;
import app.model2.DocumentItem;

/**
 * Holds only static helpers, and being abstract it cannot be instantiated.
 */
public abstract class DocumentHelper {

    /**
     * Builds one DocumentItem per code that parses and resolves, and skips the rest without error.
     * The result is sorted by descending timestamp. The original, unmodified code string is stored
     * in each item, while a lowercased copy is used for parsing.
     */
    public static List<DocumentItem> findDocuments(Context ctx, String relacionados, String separador) {

        List<DocumentItem> docRelacionadosLayoutList = new ArrayList();

        List<String> documentos = AppUtils.splitTrimmed(relacionados, separador);

        for (String code : documentos) {

            // Lowercasing and stripAccents let the switch keys below, such as "resolucao" and
            // "deliberacao", match input written with capitals or accents.
            String document = code.toLowerCase();
            document = AppUtils.stripAccents(document);

            List<String> parts;
            String strDocumentType;
            String strNumber;
            String strYear = "";
            // Only the numeric-code branch sets this, so "artigo" and "anexo" entries never count
            // as annexes.
            Boolean strAnnex = false;
            String state = "";

            // Optional two-letter state prefix, e.g. "sp_..."
            if (document.charAt(2) == '_') {
                // For example, "sp_resolucao_10_2020" gives state "SP" and leaves
                // "resolucao_10_2020" to parse.
                state = document.substring(0, 2).toUpperCase();
                document = document.substring(3);
            }

            // Articles and annexes split on whitespace only, so a part such as "5," keeps its
            // comma until the next step. An entry with only the type word is skipped.
            if (document.startsWith("artigo") || document.startsWith("anexo")) {
                parts = new LinkedList<>(Arrays.asList(document.split("\\s+")));
                strDocumentType = parts.get(0);
                parts.remove(0);
                if (parts.isEmpty())
                    continue;
                // Keeps the text before the first comma. For example, "artigo 5, inciso i" yields
                // type "artigo" and number "5".
                strNumber = parts.get(0).split(",")[0];
            } else {
                // Other types split on underscore, dot or whitespace. For example,
                // "resolucao_2019_780a" gives ["resolucao", "2019", "780a"], and the first part is
                // the type.
                parts = new LinkedList<>(Arrays.asList(document.split("([_.\\s])")));

                strDocumentType = parts.get(0);

                List<String> codigosNumericos = new ArrayList<>();

                // Streams need API 24. Older devices loop with the same pattern that isNumericCode
                // uses, so both paths give the same list.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    codigosNumericos = parts.stream()
                            .filter(DocumentHelper::isNumericCode)
                            .collect(Collectors.toList());
                } else {
                    for (String cod : parts) {
                        if (cod.matches("^\\d+(a\\d*)?$"))
                            codigosNumericos.add(cod);
                    }
                }

                // Last numeric part is the number, the one before it the year
                Collections.reverse(codigosNumericos);

                // A code with no numeric part cannot name a document, so it is dropped.
                if (codigosNumericos.isEmpty())
                    continue;

                // For example, ["2019", "780a"] reversed is ["780a", "2019"], giving number "780a"
                // and year "2019". With one numeric part, the year stays "".
                strNumber = codigosNumericos.get(0);
                if (codigosNumericos.size() > 1)
                    strYear = codigosNumericos.get(1);

                // "780a" or "780a2" marks an annex. The suffix from 'a' to the end is removed,
                // leaving "780".
                if (strNumber.contains("a")) {
                    strAnnex = true;
                    strNumber = strNumber.replaceAll("a\\d*$", "");
                }
            }

            // State-prefixed codes skip the database. They get status "Em vigor", the current time
            // as timestamp and date text, and the state as owner. Types other than the three
            // listed produce no item.
            if (!AppUtils.isNullOrEmpty(state)) {
                switch (strDocumentType) {
                    case "resolucao":
                        docRelacionadosLayoutList.add(new DocumentItem(0, "R", "Resolução " + state + " " + strNumber, "Em vigor", new Date().getTime(), code, "resolucoes/", false, null, new Date().toString(), state));
                        break;
                    case "deliberacao":
                        docRelacionadosLayoutList.add(new DocumentItem(0, "D", "Deliberação " + state + " " + strNumber, "Em vigor", new Date().getTime(), code, "deliberacoes/", false, null, new Date().toString(), state));
                        break;
                    case "portaria":
                        docRelacionadosLayoutList.add(new DocumentItem(0, "P", "Portaria " + state + " " + strNumber, "Em vigor", new Date().getTime(), code, "portarias/", false, null, new Date().toString(), state));
                        break;
                }
            } else {
                // Federal codes are resolved through a DAO per type. Any exception, including a
                // date that fails to parse or a number that is not an int, goes to Sentry and
                // drops only that entry. The finally block closes the DAO on both paths.
                switch (strDocumentType) {
                    case "resolucao":
                        ResolucaoDao resolucaoDao = null;
                        try {
                            resolucaoDao = new ResolucaoDao(ctx);
                            resolucaoDao.open();
                            // Resolution lookups use a two-digit year, so "2019" becomes "19".
                            // Other lengths, including "", pass unchanged.
                            if (strYear.length() == 4)
                                strYear = strYear.substring(2, 4);
                            DeadlineStatus resolucao = resolucaoDao.findByNumeroFiltered(strNumber, strYear);
                            if (resolucao != null) {
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
                                // The description is read as a dd/MM/yy date. A ParseException
                                // lands in the catch, so the entry is skipped.
                                Date date = sdf.parse(resolucao.getDescription());
                                if (date != null) {
                                    // The timestamp is the date in milliseconds plus the document
                                    // number, so resolutions of the same day sort by number. For
                                    // example, 780 adds 780 ms. A non-empty remark adds a QAP file
                                    // name made by inserting "qap_" after "resolucao_".
                                    docRelacionadosLayoutList.add(new DocumentItem(
                                            resolucao.getStage(),
                                            "R",
                                            "Resolução " + resolucao.getPhase(),
                                            resolucao.currentStatus(),
                                            date.getTime() + Integer.parseInt(strNumber),
                                            code,
                                            "resolucoes/",
                                            strAnnex,
                                            !AppUtils.isNullOrEmpty(resolucao.getRemark()) ? code.replace("resolucao_", "resolucao_qap_") : null,
                                            resolucao.getDescription()
                                    ));
                                }
                            }
                        } catch (Exception exception) {
                            Sentry.captureException(exception);
                        } finally {
                            if (resolucaoDao != null) resolucaoDao.close();
                        }
                        break;
                    case "artigo":
                        ArtigoDao artigoDao = null;
                        try {
                            artigoDao = new ArtigoDao(ctx);
                            artigoDao.open();
                            // Articles carry no date. Their timestamp is the digits of the number
                            // alone, such as 5 for "5", so they sort after dated items.
                            Officer officer = artigoDao.findByArticle(strNumber);
                            if (officer != null)
                                docRelacionadosLayoutList.add(new DocumentItem(officer.getBadgeNumber(), "A", code, "Em vigor", Long.parseLong(strNumber.replaceAll("[^\\d]", "")), code, code, strAnnex));
                        } catch (Exception exception) {
                            Sentry.captureException(exception);
                        } finally {
                            if (artigoDao != null) artigoDao.close();
                        }
                        break;
                    case "anexo":
                        // Only annex "i" or "ii" yields an item, with a fixed id and timestamp.
                        if (strNumber.equals("i") || strNumber.equals("ii"))
                            docRelacionadosLayoutList.add(new DocumentItem(1, "AX", code, "Em vigor", 342L, code, code, strAnnex));
                        break;
                    case "deliberacao":
                        DeliberacaoDao deliberacaoDao = null;
                        try {
                            deliberacaoDao = new DeliberacaoDao(ctx);
                            deliberacaoDao.open();
                            // Unlike resolutions, the year is passed as parsed, with no two-digit
                            // cut.
                            Fee fee = deliberacaoDao.findByNumberAndYear(strNumber, strYear);
                            if (fee != null) {
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
                                Date date = sdf.parse(fee.getReceipt());
                                if (date != null) {
                                    // The same date-plus-number timestamp as resolutions, taken
                                    // from the receipt date text, with no QAP file.
                                    docRelacionadosLayoutList.add(new DocumentItem(fee.getBaseValue(), "D", "Deliberação " + fee.getSurcharge(), fee.getStatus(), date.getTime() + Integer.parseInt(strNumber), code, "deliberacoes/", strAnnex, null, fee.getReceipt()));
                                }
                            }
                        } catch (Exception exception) {
                            Sentry.captureException(exception);
                        } finally {
                            if (deliberacaoDao != null) deliberacaoDao.close();
                        }
                        break;
                    case "portaria":
                        PortariaDao portariaDao = null;
                        try {
                            portariaDao = new PortariaDao(ctx);
                            portariaDao.open();
                            // Portarias follow the deliberation pattern, with the date taken from
                            // the appeal's reason text.
                            Appeal appeal = portariaDao.findByNumberAndYear(strNumber, strYear);
                            if (appeal != null) {
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
                                Date date = sdf.parse(appeal.getReason());
                                if (date != null) {
                                    docRelacionadosLayoutList.add(new DocumentItem(appeal.getFilingNumber(), "P", "Portaria " + appeal.getCount(), appeal.getResult(), date.getTime() + Integer.parseInt(strNumber), code, "portarias/", strAnnex, null, appeal.getReason()));
                                }
                            }
                        } catch (Exception exception) {
                            Sentry.captureException(exception);
                        } finally {
                            if (portariaDao != null) portariaDao.close();
                        }
                        break;
                }
            }
        }

        // Newest first
        Collections.sort(docRelacionadosLayoutList, (o1, o2) -> compareByDate(o2, o1));

        return docRelacionadosLayoutList;
    }

    /**
     * Accepts digits optionally followed by 'a' and more digits, such as "12", "12a" or "12a3",
     * but not "a12" or "12b".
     */
    private static boolean isNumericCode(String str) {
        return str.matches("^\\d+(a\\d*)?$");
    }

    /**
     * Ascending order by timestamp. Callers reverse it by swapping the arguments.
     */
    private static int compareByDate(DocumentItem item1, DocumentItem item2) {
        return item1.getTimestamp().compareTo(item2.getTimestamp());
    }

    /**
     * Opens the item's main file, not its QAP version.
     */
    public static void openDocument(Context ctx, DocumentItem o) {
        openDocumentPdf(ctx, o, false);
    }

    /**
     * Picks the QAP or main file name and asks the item for a URL token. The URL is the fixed
     * base, then folder, file and token. It is passed as "pdf", with the file name as "arquivo".
     * When offline, only a toast is shown and no activity starts.
     */
    public static void openDocumentPdf(Context ctx, DocumentItem o, Boolean qapReceipt) {

        String file = qapReceipt ? o.getQapFileName() : o.getFileName();
        String token = o.getUrlToken(ctx, file);
        NetworkChecker checker = new NetworkChecker(ctx);
        if (checker.isOnline()) {
            Intent i = new Intent(ctx, PDFViewActivity.class);
            Bundle b = new Bundle();
            b.putString("pdf", "https://static.pdfhost.example/pdfs/" + o.getFolder() + file + token);
            b.putString("arquivo", file);
            i.putExtras(b);
            ctx.startActivity(i);
        } else {
            Toast.makeText(ctx, "Por favor, conecte-se à internet.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both click handlers route to the same dialog logic and ignore the view.
     */
    private static void onDocumentButtonClick(Context ctx, DocumentItem documentItem, View v) {
        showDocumentDialog(ctx, documentItem);
    }

    private static void onDocumentLinkClick(Context ctx, DocumentItem documentItem, View v) {
        showDocumentDialog(ctx, documentItem);
    }

    /**
     * Type "A" shows the article's text in a lightbox, and type "AX" does nothing. Any other type
     * opens directly, or offers a QAP or full-text choice when a QAP file exists.
     */
    private static void showDocumentDialog(Context ctx, DocumentItem documentItem) {
        if (documentItem.getType().equals("A")) {
            ArtigoDao artigoDao = null;
            try {
                artigoDao = new ArtigoDao(ctx);
                artigoDao.open();
                // The article is found by the item's code, the badge number stored by
                // findDocuments.
                Officer officer = artigoDao.findById(documentItem.getCode());
                if (officer != null) {
                    LayoutInflater inflater = LayoutInflater.from(ctx);
                    View dialogView = inflater.inflate(R.layout.lightbox_ctb, null);

                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setView(dialogView);

                    TextView text = dialogView.findViewById(R.id.txtTeste);
                    ImageView image = dialogView.findViewById(R.id.iconLightBox);
                    image.setImageResource(R.drawable.ctb_alert);
                    text.setText(officer.getRank());

                    // Non-cancelable, so back and outside taps are ignored. The empty OK handler
                    // still closes it, because AlertDialog buttons dismiss by default.
                    builder.setCancelable(false)
                            .setPositiveButton("OK, ENTENDI", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } catch (Exception exception) {
                Sentry.captureException(exception);
            } finally {
                if (artigoDao != null)
                    artigoDao.close();
            }
        } else if (!documentItem.getType().equals("AX")) {
            // Without a QAP file there is nothing to choose, so the full text opens at once.
            if (AppUtils.isNullOrEmpty(documentItem.getQapFileName())) {
                openDocument(ctx, documentItem);
            } else {
                // Let the user choose between the QAP version and the full text
                LayoutInflater inflater = LayoutInflater.from(ctx);
                View dialogView = inflater.inflate(R.layout.lightbox_resolucao_qap, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setView(dialogView);

                ImageView imgInfo = dialogView.findViewById(R.id.imgInfo);
                RelativeLayout relQAP = dialogView.findViewById(R.id.relresQAP);
                RelativeLayout relINTEGRA = dialogView.findViewById(R.id.relresintegra);

                // The info icon explains QAP, and the two rows open the QAP or full version. The
                // chooser stays open behind the PDF.
                imgInfo.setOnClickListener(v -> {
                    showQapInfoDialog(ctx, v);
                });
                relQAP.setOnClickListener(v -> {
                    onQapClick(ctx, documentItem, v);
                });

                relINTEGRA.setOnClickListener(v -> {
                    onIntegraClick(ctx, documentItem, v);
                });

                // FECHAR only dismisses, and the dialog can close no other way.
                builder.setCancelable(false)
                        .setPositiveButton("FECHAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    private static void onIntegraClick(Context ctx, DocumentItem documentItem, View v) {
        openDocument(ctx, documentItem);
    }

    private static void onQapClick(Context ctx, DocumentItem documentItem, View v) {
        openDocumentPdf(ctx, documentItem, true);
    }

    /**
     * Shows the HTML-formatted QAP explanation from string resources in a non-cancelable lightbox.
     */
    private static void showQapInfoDialog(Context ctx, View v) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View dialogView = inflater.inflate(R.layout.lightbox_alert, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(dialogView);

        TextView text = dialogView.findViewById(R.id.txtTeste);
        ImageView image = dialogView.findViewById(R.id.iconLightBox);
        image.setImageResource(R.drawable.info2);
        text.setText(Html.fromHtml(ctx.getResources().getString(R.string.msgSaibaMaisResolucaoQAP)));

        builder.setCancelable(false)
                .setPositiveButton("OK, ENTENDI", new NoOpClickListener());

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fills l with related-document buttons, or hides row when nothing is shown. ctx must be an
     * Activity, because rows are inflated through a cast. docTimeline controls whether the
     * timeline column is kept.
     */
    public static void populateDocuments(Context ctx, LinearLayout l, TableRow row, String relacionados, String separador, Boolean docTimeline) {

        // "(vazio)" is treated like an empty value.
        if (AppUtils.isNullOrEmpty(relacionados) || relacionados.equals("(vazio)")) {
            row.setVisibility(View.GONE);
            return;
        }

        List<DocumentItem> docRelacionadosLayoutList = findDocuments(ctx, relacionados, separador);

        List<DocumentItem> estadual = new ArrayList<>();
        List<DocumentItem> federal = new ArrayList<>();
        for (DocumentItem item : docRelacionadosLayoutList) {
            // Items with an owner id (a state) are kept only when it equals the session user's UF.
            // Otherwise they are dropped without showing in either section.
            if (!AppUtils.isNullOrEmpty(item.getOwnerId())) {
                // Reads the user's UF from a new UserSession for each state item.
                if (new UserSession(ctx).getUser().getUf().equals(item.getOwnerId()))
                    estadual.add(item);
            } else {
                federal.add(item);
            }
        }

        // Also hides the row when every item was a state item for another UF.
        if (federal.size() == 0 && estadual.size() == 0) {
            row.setVisibility(View.GONE);
            return;
        }

        // A vertical container holds headers and buttons. It is added to l only after all rows are
        // built.
        LinearLayout documents = new LinearLayout(ctx);
        documents.setOrientation(LinearLayout.VERTICAL);

        // The state section and the FEDERAL header are built only when state items exist. With no
        // state items, federal buttons appear with no header.
        if (estadual.size() > 0) {
            TextView estadualTitle = new TextView(ctx);
            estadualTitle.setText("ESTADUAL");
            estadualTitle.setTextColor(ContextCompat.getColor(ctx, R.color.azul));
            estadualTitle.setLineSpacing(0, 1.0f);
            estadualTitle.setTextSize(12f);

            LinearLayout.LayoutParams paramsTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsTitle.setMargins(AppUtils.dpToPx(ctx, 10), AppUtils.dpToPx(ctx, 10), AppUtils.dpToPx(ctx, 10), AppUtils.dpToPx(ctx, 0));
            estadualTitle.setLayoutParams(paramsTitle);
            documents.addView(estadualTitle);

            for (int i = 0; i < estadual.size(); i++) {
                DocumentItem documentItem = estadual.get(i);

                // Each row inflates a fresh copy of the button layout, so views are never shared
                // between rows.
                final View mRelatedDocument = ((Activity) ctx).getLayoutInflater().inflate(R.layout.item_button_docrelacionados, null);
                RelativeLayout relTimeLine = mRelatedDocument.findViewById(R.id.relTimeLine);
                RelativeLayout btn = mRelatedDocument.findViewById(R.id.btn);

                TextView txtStatus = mRelatedDocument.findViewById(R.id.grid_item_status);
                TextView numbers = mRelatedDocument.findViewById(R.id.grid_item_numero);
                TextView data = mRelatedDocument.findViewById(R.id.data);
                View linearTop = mRelatedDocument.findViewById(R.id.linearTop);
                View linearBot = mRelatedDocument.findViewById(R.id.linearBot);

                // Text and border colors switch to the dark variants in dark mode.
                data.setTextColor(AppUtils.isDarkMode(ctx) ? ctx.getResources().getColor(R.color.textEnquadramentoDetalheDark) : ctx.getResources().getColor(R.color.textEnquadramentoDetalhe));
                numbers.setTextColor(AppUtils.isDarkMode(ctx) ? ctx.getResources().getColor(R.color.textEnquadramentoDetalheDark) : ctx.getResources().getColor(R.color.textEnquadramentoDetalhe));
                btn.setBackground(AppUtils.isDarkMode(ctx) ? ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.border_button_docrelacionados_dark, null) : ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.border_button_docrelacionados, null));

                numbers.setText(documentItem.getNumber() + (documentItem.isAnnex() ? " Anexo" : ""));

                txtStatus.setText(documentItem.getStatusLabel());
                // Shows "-" when the item has no date text. Otherwise it formats the timestamp as
                // dd/MM/yy in UTC.
                data.setText(!AppUtils.isNullOrEmpty(documentItem.getDateText()) ? AppUtils.formatUtcDate(new Date(documentItem.getTimestamp()), "dd/MM/yy") : "-");
                txtStatus.setTextColor(AppUtils.getStatusColor(ctx, documentItem.getStatusLabel()));

                btn.setOnClickListener(v -> {
                    onDocumentButtonClick(ctx, documentItem, v);
                });

                // Connector lines link the rows. The first row hides its top line and the last its
                // bottom. With 3 items, row 0 loses the top and row 2 the bottom, and a single row
                // loses both.
                if (i == 0)
                    linearTop.setVisibility(View.INVISIBLE);
                if (i == estadual.size() - 1)
                    linearBot.setVisibility(View.INVISIBLE);
                // Without timeline mode, the whole connector column is removed rather than hidden.
                if (!docTimeline)
                    relTimeLine.setVisibility(View.GONE);

                documents.addView(mRelatedDocument);
            }

            // The top margin is 0 here, unlike the 10 dp used for the ESTADUAL header.
            TextView federalTitle = new TextView(ctx);
            federalTitle.setText("FEDERAL");
            federalTitle.setTextColor(ContextCompat.getColor(ctx, R.color.azul));
            federalTitle.setLineSpacing(0, 1.0f);
            federalTitle.setTextSize(12f);

            LinearLayout.LayoutParams paramsTitle2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsTitle2.setMargins(AppUtils.dpToPx(ctx, 10), AppUtils.dpToPx(ctx, 0), AppUtils.dpToPx(ctx, 10), AppUtils.dpToPx(ctx, 0));
            federalTitle.setLayoutParams(paramsTitle2);
            documents.addView(federalTitle);
        }

        // Federal rows repeat the state row setup. They use onDocumentLinkClick, which leads to
        // the same dialog.
        for (int i = 0; i < federal.size(); i++) {

            DocumentItem documentItem = federal.get(i);

            final View mRelatedDocument = ((Activity) ctx).getLayoutInflater().inflate(R.layout.item_button_docrelacionados, null);
            RelativeLayout relTimeLine = mRelatedDocument.findViewById(R.id.relTimeLine);
            RelativeLayout btn = mRelatedDocument.findViewById(R.id.btn);

            TextView txtStatus = mRelatedDocument.findViewById(R.id.grid_item_status);
            TextView numbers = mRelatedDocument.findViewById(R.id.grid_item_numero);
            TextView data = mRelatedDocument.findViewById(R.id.data);
            View linearTop = mRelatedDocument.findViewById(R.id.linearTop);
            View linearBot = mRelatedDocument.findViewById(R.id.linearBot);

            data.setTextColor(AppUtils.isDarkMode(ctx) ? ctx.getResources().getColor(R.color.textEnquadramentoDetalheDark) : ctx.getResources().getColor(R.color.textEnquadramentoDetalhe));
            numbers.setTextColor(AppUtils.isDarkMode(ctx) ? ctx.getResources().getColor(R.color.textEnquadramentoDetalheDark) : ctx.getResources().getColor(R.color.textEnquadramentoDetalhe));
            btn.setBackground(AppUtils.isDarkMode(ctx) ? ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.border_button_docrelacionados_dark, null) : ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.border_button_docrelacionados, null));

            numbers.setText(documentItem.getNumber() + (documentItem.isAnnex() ? " Anexo" : ""));

            txtStatus.setText(documentItem.getStatusLabel());
            data.setText(!AppUtils.isNullOrEmpty(documentItem.getDateText()) ? AppUtils.formatUtcDate(new Date(documentItem.getTimestamp()), "dd/MM/yy") : "-");
            txtStatus.setTextColor(AppUtils.getStatusColor(ctx, documentItem.getStatusLabel()));

            btn.setOnClickListener(v -> {
                onDocumentLinkClick(ctx, documentItem, v);
            });

            if (i == 0)
                linearTop.setVisibility(View.INVISIBLE);
            if (i == federal.size() - 1)
                linearBot.setVisibility(View.INVISIBLE);
            if (!docTimeline)
                relTimeLine.setVisibility(View.GONE);

            documents.addView(mRelatedDocument);
        }

        l.addView(documents);
    }

}
