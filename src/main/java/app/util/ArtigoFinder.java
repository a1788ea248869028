/*
 * Searches infractions for a text and returns one result per article. Each word of the text is
 * looked up as a tag, whose enquadramento ids come from EnquadramentoTagV2, and the words are
 * matched together against every article's text, adding that article's active enquadramentos; with
 * no words, the filter ids are used instead. The collected ids go to
 * EnquadramentoDao.listByIdsAndTags, the rows are grouped by article, and the highest-level row of
 * each group is filled in and sorted. Each DAO and the helper is opened and closed in its own
 * try/finally before the next one is used.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.db.ArticleDao;
import app.db.EnquadramentoDao;
import app.db.TagDao;
import app.model.Driver;
import app.model2.RegistrationForm;
import util.AppUtils;

/**
 * Busca de infrações por texto, agrupada por artigo. Cada palavra do texto (sem acentos, em
 * minúsculas) é procurada nas tags (TagV2) e no texto dos artigos (art_tipificacaoLegal e
 * art_letraDaLei, onde todas as palavras devem aparecer). Texto vazio usa só os ids do filtro.
 */
public abstract class ArtigoFinder {

    /** O adapter mostra no máximo cinco marcas de correspondência. */
    private static final int MAX_LEVEL = 5;

    /**
     * Devolve um item por artigo, como os de EnquadramentoDao.listByIdsAndTags: city leva os ids
     * dos enquadramentos do artigo, phone os ids das tags encontradas, level o maior número de
     * tags casadas e location o artigo. Com filtro (ids), verified marca os artigos que têm algum
     * enquadramento do filtro; esses vêm primeiro e os demais são os relacionados.
     */
    public static List<RegistrationForm> search(Context context, String text, List<String> ids) {
        List<RegistrationForm> results = new ArrayList<>();
        Set<String> filter = new LinkedHashSet<>();
        if (ids != null) {
            for (String id : ids) {
                // Only all-digit ids are kept, trimmed, so " 12 " counts as "12" while "12a" or
                // null is dropped; the set also removes duplicates.
                if (id != null && id.trim().matches("\\d+")) {
                    filter.add(id.trim());
                }
            }
        }

        // Accents are stripped and case lowered here and again on the article text, so both sides
        // compare in the same form; null text behaves like empty.
        String normalized = text == null ? "" : AppUtils.stripAccents(text).toLowerCase().trim();
        // Splitting an empty string would give one empty word, which contains() matches in every
        // article; the empty array keeps an empty text from selecting all articles.
        String[] words = normalized.isEmpty() ? new String[0] : normalized.split("\\s+");

        Set<Integer> tagIds = new LinkedHashSet<>();
        Set<String> enqIds = new LinkedHashSet<>();

        TagDao tagDao = new TagDao(context);
        tagDao.open();
        try {
            for (String word : words) {
                Driver tag = tagDao.getByDescricao(word);
                // A word with no tag, or a tag whose getAge is null, adds nothing; getAge is the
                // value collected as the tag id.
                if (tag != null && tag.getAge() != null) {
                    tagIds.add(tag.getAge());
                }
            }
        } finally {
            tagDao.close();
        }

        QapMultasDbHelper helper = new QapMultasDbHelper(context);
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            for (Integer tagId : tagIds) {
                Cursor cursor = db.rawQuery("select eta_enq_id from EnquadramentoTagV2 where eta_tag_id = ?",
                        new String[]{String.valueOf(tagId)});
                while (cursor.moveToNext()) {
                    enqIds.add(String.valueOf(cursor.getInt(0)));
                }
                cursor.close();
            }

            // Article matching runs only when there is text; in that case the filter ids are not
            // added to enqIds and only mark results as direct later.
            if (words.length > 0) {
                List<Integer> artigos = new ArrayList<>();
                Cursor cursor = db.rawQuery("select art_id, art_tipificacaoLegal, art_letraDaLei from Artigo", null);
                while (cursor.moveToNext()) {
                    String artText = AppUtils.stripAccents(
                            (cursor.isNull(1) ? "" : cursor.getString(1)) + " " + (cursor.isNull(2) ? "" : cursor.getString(2))).toLowerCase();
                    boolean all = true;
                    for (String word : words) {
                        // Substring match: the word "art" also matches "artigo", and one missing
                        // word rejects the article.
                        if (!artText.contains(word)) {
                            all = false;
                            break;
                        }
                    }
                    if (all) {
                        artigos.add(cursor.getInt(0));
                    }
                }
                cursor.close();
                for (Integer artId : artigos) {
                    // coalesce treats a null enq_ativo as 'S', so only rows marked with another
                    // value are skipped.
                    Cursor enqCursor = db.rawQuery("select enq_id from Enquadramento where enq_art_id = ? and coalesce(enq_ativo, 'S') = 'S'",
                            new String[]{String.valueOf(artId)});
                    while (enqCursor.moveToNext()) {
                        enqIds.add(String.valueOf(enqCursor.getInt(0)));
                    }
                    enqCursor.close();
                }
            } else {
                enqIds.addAll(filter);
            }
        } finally {
            helper.close();
        }

        // With no ids there is nothing to query, so the DAO is never called with an empty list.
        if (enqIds.isEmpty()) {
            return results;
        }

        // When no tag matched, "0" is passed so the tag list handed to the query is never empty.
        String tagCsv = tagIds.isEmpty() ? "0" : join(tagIds);

        List<RegistrationForm> rows;
        EnquadramentoDao enqDao = new EnquadramentoDao(context);
        enqDao.open();
        try {
            rows = enqDao.listByIdsAndTags(join(enqIds), tagCsv);
        } finally {
            enqDao.close();
        }

        // Agrupa por artigo (rating), na ordem da consulta.
        Map<Integer, List<RegistrationForm>> byArticle = new LinkedHashMap<>();
        for (RegistrationForm row : rows) {
            // getRating holds the article id of each row; the LinkedHashMap keeps articles in the
            // order the query returned them.
            List<RegistrationForm> group = byArticle.get(row.getRating());
            if (group == null) {
                group = new ArrayList<>();
                byArticle.put(row.getRating(), group);
            }
            group.add(row);
        }

        List<RegistrationForm> direct = new ArrayList<>();
        List<RegistrationForm> related = new ArrayList<>();
        ArticleDao articleDao = new ArticleDao(context);
        articleDao.open();
        try {
            for (Map.Entry<Integer, List<RegistrationForm>> entry : byArticle.entrySet()) {
                RegistrationForm best = null;
                List<String> groupIds = new ArrayList<>();
                boolean inFilter = false;
                for (RegistrationForm row : entry.getValue()) {
                    groupIds.add(String.valueOf(row.getAge()));
                    inFilter |= filter.contains(String.valueOf(row.getAge()));
                    // Strict greater-than keeps the first row on ties, so with levels 2, 3, 3 the
                    // second row wins.
                    if (best == null || row.getLevel() > best.getLevel()) {
                        best = row;
                    }
                }
                // The chosen row carries all of its article's enquadramento ids, e.g. rows 7 and 9
                // of one article give "7,9", while phone gets the same tag list for every article.
                best.setCity(join(groupIds));
                best.setPhone(tagCsv);
                // Capped after choosing the best row, so a level of 8 becomes 5, and the later
                // sort sees the capped value.
                best.setLevel(Math.min(best.getLevel(), MAX_LEVEL));
                best.setLocation(articleDao.findById(entry.getKey()));
                best.setVerified(inFilter);
                if (inFilter) {
                    direct.add(best);
                } else {
                    related.add(best);
                }
            }
        } finally {
            articleDao.close();
        }

        Comparator<RegistrationForm> byLevel = new Comparator<RegistrationForm>() {
            @Override
            public int compare(RegistrationForm a, RegistrationForm b) {
                // Descending by level; Collections.sort is stable, so equal levels keep the
                // article order from the query.
                return b.getLevel() - a.getLevel();
            }
        };
        Collections.sort(direct, byLevel);
        Collections.sort(related, byLevel);
        // Direct results always come before related ones, whatever their levels.
        results.addAll(direct);
        results.addAll(related);
        return results;
    }

    private static String join(Iterable<?> values) {
        // Comma-joins values with no spaces or quotes; an empty input gives an empty string, which
        // search avoids by checking enqIds and tagIds first.
        StringBuilder sb = new StringBuilder();
        for (Object v : values) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(v);
        }
        return sb.toString();
    }
}
