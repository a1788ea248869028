package step;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import gf.qapmultas.R;

import util.AppUtils;

/**
 * One page of the introduction shown by StepperActivity: a title, an image looked up by name in
 * mipmap ("step1", "step2", ...) and a message.
 */
public class StepFragment extends Fragment {

    private static final String ARG_TITULO = "titulo";
    private static final String ARG_IMAGEM = "imagem";
    private static final String ARG_MENSAGEM = "mensagem";

    public static StepFragment newInstance(String titulo, String imagem, String mensagem) {
        StepFragment fragment = new StepFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITULO, titulo);
        args.putString(ARG_IMAGEM, imagem);
        args.putString(ARG_MENSAGEM, mensagem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_step, container, false);

        TextView txtTitulo = (TextView) view.findViewById(R.id.txtTituloStep);
        ImageView imgStep = (ImageView) view.findViewById(R.id.imgStep);
        TextView txtMensagem = (TextView) view.findViewById(R.id.txtMensagemStep);

        Bundle args = getArguments();
        if (args != null) {
            txtTitulo.setText(args.getString(ARG_TITULO));
            txtMensagem.setText(args.getString(ARG_MENSAGEM));
            // The image is looked up by name; 0 (no such image) leaves the view empty.
            imgStep.setImageResource(AppUtils.getMipmapId(getContext(), args.getString(ARG_IMAGEM)));
        }

        return view;
    }
}
