package app.model2;

import android.content.Context;

import app.util.LocalDbUtil;
import util.AppUtils;

/**
 * Documento relacionado (resolução, deliberação, portaria, artigo ou anexo) mostrado nas telas de
 * detalhe e aberto como PDF.
 */
public class DocumentItem {

    private Integer code;
    private String type;
    private String number;
    private String statusLabel;
    private Long timestamp;
    private String fileName;
    private String folder;
    private Boolean annex;
    private String qapFileName;
    private String dateText;
    private String ownerId;

    public DocumentItem(Integer code, String type, String number, String statusLabel, long timestamp,
                        String fileName, String folder, Boolean annex) {
        this(code, type, number, statusLabel, timestamp, fileName, folder, annex, null, null, null);
    }

    public DocumentItem(Integer code, String type, String number, String statusLabel, long timestamp,
                        String fileName, String folder, Boolean annex, String qapFileName, String dateText) {
        this(code, type, number, statusLabel, timestamp, fileName, folder, annex, qapFileName, dateText, null);
    }

    public DocumentItem(Integer code, String type, String number, String statusLabel, long timestamp,
                        String fileName, String folder, Boolean annex, String qapFileName, String dateText,
                        String ownerId) {
        this.code = code;
        this.type = type;
        this.number = number;
        this.statusLabel = statusLabel;
        this.timestamp = timestamp;
        this.fileName = fileName;
        this.folder = folder;
        this.annex = annex;
        this.qapFileName = qapFileName;
        this.dateText = dateText;
        this.ownerId = ownerId;
    }

    /** Id do documento na sua tabela (para artigos, o id do artigo). */
    public Integer getCode() {
        return code;
    }

    /** R, D, P, A ou AX. */
    public String getType() {
        return type;
    }

    /** Texto mostrado, ex. "Resolução 840". */
    public String getNumber() {
        return number;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    /** Data do documento em milissegundos, usada para ordenar. */
    public Long getTimestamp() {
        return timestamp;
    }

    public String getFileName() {
        return fileName;
    }

    /** Pasta do PDF no servidor, ex. "resolucoes/". */
    public String getFolder() {
        return folder;
    }

    public boolean isAnnex() {
        return annex != null && annex;
    }

    /** Arquivo da versão QAP, ou null quando não há. */
    public String getQapFileName() {
        return qapFileName;
    }

    public String getDateText() {
        return dateText;
    }

    /** UF dos documentos estaduais; null nos federais. */
    public String getOwnerId() {
        return ownerId;
    }

    /** Parâmetros da URL do PDF: hash do nome do arquivo e versão local. */
    public String getUrlToken(Context context, String file) {
        return "?hash=" + AppUtils.sha256Hex(file) + "&v=" + LocalDbUtil.readDefaultValue(context);
    }
}
