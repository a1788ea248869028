/*
 * Builds two fixed catalogues. One is a list of DocumentRef entries, each tying a newly built
 * data-access object to a server path under /db/ and a short name. The other is a list of
 * profession labels. Both methods are static and build new lists on every call, so a caller may
 * change what it gets without affecting later calls.
 */
package app.util;

import android.content.Context;

import java.util.ArrayList;

import app.db.AnnexBDao;
import app.db.AnnexDao;
import app.db.ArticleDao;
import app.db.ArtigoDao;
import app.db.CapituloDao;
import app.db.CityDao;
import app.db.CnhObservationDao;
import app.db.CtvDao;
import app.db.CtvDetalheDao;
import app.db.DeliberacaoDao;
import app.db.EnquadramentoDao;
import app.db.EnquadramentoEstadoDao;
import app.db.EnquadramentoTagDao;
import app.db.EstadoDao;
import app.db.GlossaryDao;
import app.db.ItemStore;
import app.db.Mbft1DetailStore;
import app.db.Mbft1Store;
import app.db.MeasureDao;
import app.db.NotificationDao;
import app.db.PlacaDao;
import app.db.PortariaDao;
import app.db.PrazoCovidDao;
import app.db.RbutDao;
import app.db.RbutDetalheDao;
import app.db.ResolucaoDao;
import app.db.SinistroDao;
import app.db.TagDao;
import app.db.VideoRelacionadoDao;
import app.model2.DocumentRef;

/**
 * Abstract and holding only static methods, so it is used without creating an instance.
 */
public abstract class AppCatalog {
    /**
     * Each call constructs 29 new DAO objects from the given Context and wraps each one in a
     * DocumentRef with its path and name. List order is the order of the add calls below, so
     * anything that walks the list meets entries in that order.
     */
    public static ArrayList<DocumentRef> buildQueryList(Context context) {
        ArrayList<DocumentRef> queries = new ArrayList<DocumentRef>();

        // Each path is the name prefixed by /db/listar, except the Placa path, whose name is
        // Placas. The DAO class is paired explicitly here and does not always match the name:
        // ArticleDao serves Artigo, GlossaryDao serves CtbAnexo and ArtigoDao serves CtbDetalhe.
        queries.add(new DocumentRef(new ArticleDao(context), "/db/listarArtigo", "Artigo"));
        queries.add(new DocumentRef(new EstadoDao(context), "/db/listarEstado", "Estado"));
        queries.add(new DocumentRef(new Mbft1Store(context), "/db/listarMbft1", "Mbft1"));
        queries.add(new DocumentRef(new Mbft1DetailStore(context), "/db/listarMbft1Detalhe", "Mbft1Detalhe"));
        queries.add(new DocumentRef(new AnnexDao(context), "/db/listarAnexoA", "AnexoA"));
        queries.add(new DocumentRef(new AnnexBDao(context), "/db/listarAnexoB", "AnexoB"));
        queries.add(new DocumentRef(new CapituloDao(context), "/db/listarCtb", "Ctb"));
        queries.add(new DocumentRef(new GlossaryDao(context), "/db/listarCtbAnexo", "CtbAnexo"));
        queries.add(new DocumentRef(new ArtigoDao(context), "/db/listarCtbDetalhe", "CtbDetalhe"));
        queries.add(new DocumentRef(new DeliberacaoDao(context), "/db/listarDeliberacao", "Deliberacao"));
        queries.add(new DocumentRef(new CnhObservationDao(context), "/db/listarObservacoesCNH", "ObservacoesCNH"));
        queries.add(new DocumentRef(new SinistroDao(context), "/db/listarSinistroTransito", "SinistroTransito"));
        queries.add(new DocumentRef(new PlacaDao(context), "/db/listarPlaca", "Placas"));
        queries.add(new DocumentRef(new CtvDao(context), "/db/listarCtv", "Ctv"));
        queries.add(new DocumentRef(new CtvDetalheDao(context), "/db/listarCtvDetalhe", "CtvDetalhe"));
        queries.add(new DocumentRef(new RbutDao(context), "/db/listarRbut", "Rbut"));
        queries.add(new DocumentRef(new RbutDetalheDao(context), "/db/listarRbutDetalhe", "RbutDetalhe"));
        queries.add(new DocumentRef(new NotificationDao(context), "/db/listarNoticias", "Noticias"));
        queries.add(new DocumentRef(new TagDao(context), "/db/listarTagV2", "TagV2"));
        queries.add(new DocumentRef(new CityDao(context), "/db/listarMunicipio", "Municipio"));
        queries.add(new DocumentRef(new PrazoCovidDao(context), "/db/listarPrazosCovid", "PrazosCovid"));
        queries.add(new DocumentRef(new VideoRelacionadoDao(context), "/db/listarVideosRelacionados", "VideosRelacionados"));
        queries.add(new DocumentRef(new ItemStore(context), "/db/listarItt", "Itt"));
        queries.add(new DocumentRef(new ResolucaoDao(context), "/db/listarResolucao", "Resolucao"));
        queries.add(new DocumentRef(new EnquadramentoTagDao(context), "/db/listarEnquadramentoTagV2", "EnquadramentoTagV2"));
        queries.add(new DocumentRef(new EnquadramentoDao(context), "/db/listarEnquadramento", "Enquadramento"));
        queries.add(new DocumentRef(new PortariaDao(context), "/db/listarPortaria", "Portaria"));
        queries.add(new DocumentRef(new EnquadramentoEstadoDao(context), "/db/listarEnquadramentoEstado", "EnquadramentoEstado"));
        queries.add(new DocumentRef(new MeasureDao(context), "/db/listarMedidaAdministrativa", "MedidaAdministrativa"));

        return queries;
    }

    /**
     * Returns a new raw ArrayList of 21 uppercase Portuguese labels in fixed order. The elements
     * are Strings, but callers see the raw type and must cast.
     */
    public static ArrayList getProfessions() {
        ArrayList profs = new ArrayList<String>();

        profs.add("AGENTE MUNICIPAL DE TRÂNSITO");
        profs.add("AGENTE ESTADUAL DE TRÂNSITO");
        profs.add("AGENTE FEDERAL DE TRÂNSITO");
        profs.add("GUARDA CIVIL PORTUÁRIA");
        profs.add("GUARDA CIVIL MUNICIPAL");
        profs.add("POLICIAL CIVIL");
        profs.add("POLICIAL MILITAR TERRITORIAL");
        profs.add("POLICIAL MILITAR DE TRÂNSITO");
        profs.add("POLICIAL MILITAR RODOVIÁRIO");
        profs.add("POLICIAL MILITAR AMBIENTAL");
        profs.add("POLICIAL FEDERAL");
        profs.add("POLICIAL LEGISLATIVO FEDERAL");
        profs.add("POLICIAL RODOVIÁRIO FEDERAL");
        profs.add("PROFESSOR DE DIREITO");
        profs.add("INSTRUTOR DE TRÂNSITO");
        profs.add("INSTRUTOR DE AUTOESCOLA");
        profs.add("ESTUDANTE DE CFC");
        profs.add("ESTUDANTE DE CONCURSO");
        profs.add("ESTUDANTE DE DIREITO");
        profs.add("ESTUDANTE DE OUTRA ÁREA");
        profs.add("PROFISSIONAL DE OUTRA ÁREA");

        return profs;
    }
}
