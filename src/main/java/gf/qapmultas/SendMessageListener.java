/*
 * Click handler for the contact dialog's send button: it checks that a subject was chosen and a
 * message typed, switches the button to its sending state, and hands the send to SendMessageTask
 * on the main looper after 100 ms. The task reads the subject, message and button through this
 * listener's fields and reaches the activity through outer.
 */
package gf.qapmultas;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

class SendMessageListener implements View.OnClickListener {
    final FaleConoscoActivity outer;
    final TextView subjectView;
    final EditText messageField;
    final Button sendButton;

    SendMessageListener(FaleConoscoActivity outer, TextView txtSubject, EditText txtMessage, Button btnEnviarContato)
    {
        this.outer = outer;
        subjectView = txtSubject;
        messageField = txtMessage;
        sendButton = btnEnviarContato;
    }
    public void onClick(View v) {

        // Se campo de assunto nao foi deifinido
        if (subjectView.getText().toString().trim().equals("")) {
            outer.showToastOnUiThread("Por favor, selecione um assunto.", Toast.LENGTH_SHORT);
            subjectView.requestFocus();
            return;

        // Se campo de mensagem nao foi deifinido
        } else if (messageField.getText().toString().trim().equals("")) {
            outer.showToastOnUiThread("Por favor, digite uma mensagem.", Toast.LENGTH_SHORT);
            messageField.requestFocus();
            return;

        }

        // Atualizo o botao de envio
        if (sendButton.getText().toString().equals("ENVIAR")) {
            sendButton.setText("ENVIANDO...");
            sendButton.setTextColor(outer.getResources().getColor(R.color.colorPrimary));
            sendButton.setEnabled(false);
            sendButton.setClickable(false);
            sendButton.invalidate();
        }

        // Posting instead of running the task directly lets onClick return first, so the ENVIANDO
        // label can be drawn before the task runs on this same main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new SendMessageTask(this), 100);
    }
}
