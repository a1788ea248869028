/*
 * Sends one contact message for a SendMessageListener on the main looper. It checks connectivity,
 * posts the API key, subject, message and today's date to the contact service, and on a reply with
 * ret 200 saves the message in the local contact table and closes the dialog. Each failure path
 * resets the send button to ENVIAR, white text and enabled, and shows a toast. Only a successful
 * send or an exception reaches the final onResume call; the offline, no-reply and rejected paths
 * return before it, leaving the dialog open for another try.
 */
package gf.qapmultas;

import android.widget.Toast;

import app.net.HttpRequests;

import app.db.FaleConoscoDao;

import util.AppUtils;
import app.util.NetworkChecker;
import app.util.UserSession;

import io.sentry.Sentry;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

class SendMessageTask implements Runnable {

    final SendMessageListener listener;

    SendMessageTask(SendMessageListener listener) {
        this.listener = listener;
    }
    public void run() {

        String message;

        java.util.Date currDate = new Date();
        // Formatting the date once gives the server and the local row the same dd/MM/yyyy string,
        // and loadMessages later parses it with that same pattern.
        String curDtFormated = AppUtils.formatUtcDate(currDate,"dd/MM/yyyy");

        NetworkChecker nc = new NetworkChecker(listener.outer.context);
        // When offline, nothing is sent and the button goes back to its ready state so the user
        // can try again.
        if (!nc.isConnected()) {

            listener.sendButton.setText("ENVIAR");
            listener.sendButton.setTextColor(listener.outer.getResources().getColor(R.color.branco));
            listener.sendButton.setEnabled(true);
            listener.sendButton.setClickable(true);
            listener.sendButton.invalidate();

            message = "Por favor, conecte-se à internet!";
            listener.outer.showToastOnUiThread(message, Toast.LENGTH_SHORT);
            return;

        } else {

            // Envio a mensagem para o servidor
            try {

                final HashMap<String, String> args = new HashMap<String, String>();
                // The API key from the saved session identifies the user to the service.
                args.put("apiKey", new UserSession(listener.outer.context).getUser().getApiKey());
                args.put("assunto", listener.subjectView.getText().toString());
                args.put("mensagem", listener.messageField.getText().toString());
                args.put("dataMensagem", curDtFormated);

                final String retorno = HttpRequests.post(listener.outer, "/service/enviaFaleConosco", args);

                // A null reply and the socketTimeout marker are both treated as the server being
                // unavailable.
                if (retorno == null || retorno.equals("socketTimeout")) {
                    listener.sendButton.setText("ENVIAR");
                    listener.sendButton.setTextColor(listener.outer.getResources().getColor(R.color.branco));
                    listener.sendButton.setEnabled(true);
                    listener.sendButton.setClickable(true);
                    listener.sendButton.invalidate();

                    message = "Servidor indisponível neste momento,\ntente novamente em alguns instantes.";
                    listener.outer.showToastOnUiThread(message, Toast.LENGTH_LONG);
                    return;
                }

                JSONObject obj = new JSONObject(retorno);
                // getInt throws if ret is missing or the body is not JSON, which falls into the
                // outer catch and resets the button.
                int ret = obj.getInt("ret");
                if (ret == 200) {

                    // Se sucesso, inserir na tabela fale conosco local
                    try {

                        FaleConoscoDao dao = new FaleConoscoDao(listener.outer.context);
                        dao.open();
                        // The reply's id is stored with the row; if the reply has no id, getInt
                        // throws, the row is not inserted and no thanks toast is shown.
                        dao.insert(new UserSession(listener.outer.context).getUser().getId(),
                                listener.subjectView.getText().toString(),
                                listener.messageField.getText().toString(),
                                "",
                                curDtFormated,
                                "",
                                "S",
                                "",
                                obj.getInt("id"),
                                "");
                        dao.close();
                        message = "Recebemos a sua mensagem. \nAgradecemos o seu contato!";
                        listener.outer.showToastOnUiThread(message,Toast.LENGTH_LONG);

                    } catch (Exception e) {
                        Sentry.captureException(e);
                        e.printStackTrace();
                    }

                    // Closing the dialog here leaves a button stuck on ENVIANDO behind it, which
                    // is fine because each new dialog inflates a fresh button.
                    listener.outer.contactDialog.dismiss();

                } else {

                    // Any ret other than 200 shows the same unavailable message; the reply's msg
                    // text is not used here.
                    listener.sendButton.setText("ENVIAR");
                    listener.sendButton.setTextColor(listener.outer.getResources().getColor(R.color.branco));
                    listener.sendButton.setEnabled(true);
                    listener.sendButton.setClickable(true);
                    listener.sendButton.invalidate();

                    message = "Servidor indisponível neste momento,\ntente novamente em alguns instantes.";
                    listener.outer.showToastOnUiThread(message,Toast.LENGTH_LONG);
                    return;
                }

            } catch (Exception e) {
                Sentry.captureException(e);
                e.printStackTrace();
                listener.sendButton.setText("ENVIAR");
                listener.sendButton.setTextColor(listener.outer.getResources().getColor(R.color.branco));
                listener.sendButton.setEnabled(true);
                listener.sendButton.setClickable(true);
                listener.sendButton.invalidate();

                message = "Servidor indisponível neste momento,\ntente novamente em alguns instantes.";
                listener.outer.showToastOnUiThread(message,Toast.LENGTH_LONG);
            }
            // Reloads the contact list, which picks up the row just inserted and runs the age
            // purge again.
            listener.outer.onResume();

        }
    }
}
