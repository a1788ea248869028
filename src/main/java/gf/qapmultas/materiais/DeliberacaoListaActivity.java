package gf.qapmultas.materiais;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.ResolucaoAdapter2;
import app.db.DeliberacaoDao;
import app.db.SentryNavigation;
import gf.qapmultas.R;
import listener.OnItemClickListener;
import app.model.Fee;
import util.AppUtils;
import app.util.UserSession;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Representa a { DeliberacaoListaActivity }. Tela que lista as Deliberações
 */
public class DeliberacaoListaActivity extends AppCompatActivity implements OnItemClickListener {

  Context context;
  ResolucaoAdapter2 adapter;
  private List displayedList = new ArrayList<>();
  private List allDeliberacoes = new ArrayList<>();
  private RecyclerView recyclerView;
  MultiAutoCompleteTextView searchField;
  RelativeLayout searchLayout;
  ImageView clearButton;
  RelativeLayout searchContainer;
  RelativeLayout backgroundLayout;
  ImageView searchIcon;
  TextView qapLabel;
  Toolbar toolbar;
  Integer fpaId = 0;
  ImageView emptyIcon;

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {

    // setTheme must run before super.onCreate and setContentView, otherwise the views inflated
    // below keep the default theme.
    if (AppUtils.isDarkMode(getApplicationContext())) {
      setTheme(R.style.AppThemeDark);
    } else {
      setTheme(R.style.AppTheme);
    }

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_deliberacao_lista);

    // Cria a barra de título da tela
    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);

    context = this;

    // Cria variáveis que serão usadas na activity
    qapLabel = findViewById(R.id.lblQap);
    qapLabel.setText(AppUtils.getAppTitle(context));
    emptyIcon = findViewById(R.id.imgOps);
    recyclerView = findViewById(R.id.rv_deliberacoes);
    searchField = findViewById(R.id.txtSearch);
    searchLayout = findViewById(R.id.layout_search);
    clearButton = findViewById(R.id.imgCancel);
    searchContainer = findViewById(R.id.rel_search);
    backgroundLayout = findViewById(R.id.rel_fundo);
    searchIcon = findViewById(R.id.imgSearch);

    /* configura o RecyclerView utilizado na tela */
    recyclerView.setHasFixedSize(true);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }
    });

    // Tenta carregar Bundle com o id do fpa que chamou a tela(opcional)
    Intent intent = getIntent();
    if (intent != null) {
      Bundle b = intent.getExtras();
      SentryNavigation.reportNavigation(context, new UserSession(context).getUser().getTermNumber(), b);
      if (b != null) {
        // Bundle.getInt returns 0 when the key is absent, so fpaId stays 0 if the caller sent no
        // "fpa_id".
        fpaId = b.getInt("fpa_id");
      }
    }

    // Cria o layout do RecyclerView
    LinearLayoutManager llm = new LinearLayoutManager(context);
    llm.setOrientation(LinearLayout.VERTICAL);
    recyclerView.setLayoutManager(llm);

    // Recupera as Deliberações do banco de dados
    displayedList = loadDeliberacoes(searchField.getText().toString());
    // Cria Recycler View Adapter
    adapter = new ResolucaoAdapter2(context, displayedList);
    adapter.setListener(this);
    recyclerView.setAdapter(adapter);

    // <editor-fold desc="Listener da KeyBoard">
    searchField.setOnKeyListener(
        new View.OnKeyListener() {
          @Override
          public boolean onKey(View v, int keyCode, KeyEvent event) {
            // If the event is a key event on the "enter" button
            if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
              // Perform action on key release
              if (event.getAction() == KeyEvent.ACTION_UP) {
                InputMethodManager imm =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (searchField.getText().toString().trim().length() > 0) {
                  // Filtra a lista
                  applySearch(searchField.getText().toString());
                }
              }
              return true;
            }
            return false;
          }
        });
    // </editor-fold>

    // <editor-fold desc="Listener do SearchBar">
    searchField.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void afterTextChanged(Editable editable) {
            // Do nothing
          }

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
              // Caso não haja texto na busca, exibe todas as deliberações
              if (searchField.getText().length() == 0) {
                clearButton.setVisibility(View.GONE);
                applySearch(searchField.getText().toString());
              } else {
                clearButton.setVisibility(View.VISIBLE);
              }
            } catch (Exception ex) {
              Sentry.captureException(ex);
              ex.printStackTrace();
            }
          }
        });
    // </editor-fold>

    // <editor-fold desc="Listener do CancelButton">
    clearButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Esconde o teclado se estiver aberto
            InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            // Verifica se há texto na caixa de busca e limpa o texto
            if (searchField.getText().length() > 0) {
              // Clearing the text fires the watcher, which hides this button and reloads the full
              // list; the applySearch below then reloads it once more.
              searchField.setText("");
              applySearch(searchField.getText().toString());
            }
          }
        });
    // </editor-fold>

    // <editor-fold desc="Listener do SearchContainer">
    searchLayout.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            searchField.requestFocus();
            // Puts the cursor after the existing text before the keyboard is shown.
            searchField.setSelection(searchField.getText().length());
            InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(searchLayout.getApplicationWindowToken(), 2, 0);
          }
        });
    // </editor-fold>

    applyThemeColors();
  }

  /**
   * Configura as cores de acordo com o tema escuro ou claro.
   */
  private void applyThemeColors() {
    // Dark mode picks the Dark variant of every color and drawable. The toolbar may have no
    // navigation icon, hence the null check.
    if (AppUtils.isDarkMode(context)) {
      toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
      Drawable nav = toolbar.getNavigationIcon();
      if (nav != null) {
        nav.setColorFilter(
            context.getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);
      }
      searchLayout.setBackgroundColor(context.getResources().getColor(R.color.colorSearchDark));
      searchContainer.setBackground(context.getResources().getDrawable(R.drawable.border_search_dark));
      searchField.setTextColor(context.getResources().getColor(R.color.textSearchDark));
      searchField.setBackgroundColor(context.getResources().getColor(R.color.fundoSearchDark));
      searchField.setHintTextColor(context.getResources().getColor(R.color.textHintSearchDark));
      searchIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_search_dark));
      backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));
      final Drawable ic =
          DrawableCompat.wrap(clearButton.getDrawable());
      DrawableCompat.setTint(
          ic, ContextCompat.getColor(context, R.color.iconSearchDark));
    } else {
      toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
      Drawable nav = toolbar.getNavigationIcon();
      if (nav != null) {
        nav.setColorFilter(
            context.getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);
      }
      searchLayout.setBackgroundColor(context.getResources().getColor(R.color.colorSearch));
      searchContainer.setBackground(context.getResources().getDrawable(R.drawable.border_search));
      searchField.setTextColor(context.getResources().getColor(R.color.textSearch));
      searchField.setBackgroundColor(context.getResources().getColor(R.color.fundoSearch));
      searchField.setHintTextColor(context.getResources().getColor(R.color.textHintSearch));
      searchIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_search));
      backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));
      final Drawable ic =
          DrawableCompat.wrap(clearButton.getDrawable());
      DrawableCompat.setTint(
          ic, ContextCompat.getColor(context, R.color.iconSearch));
    }
  }

  /**
   * Carrega a lista de Deliberações
   *
   * @param stringSearch - string a ser comparada com as deliberações do banco de dados
   */
  public List loadDeliberacoes(String stringSearch) {
    // If anything throws before response is assigned, null is returned and emptyIcon keeps its
    // previous visibility.
    List response = null;

    // filterDeliberacoes relies on the query already being trimmed and lower-cased here.
    stringSearch = stringSearch.trim().toLowerCase();

    DeliberacaoDao db = null;
    try {
      db = new DeliberacaoDao(context);
      db.open();

      // Carrega todas as Deliberações
      if ("".equals(stringSearch)) {
        response = db.getAll();
        // This is the only place that reads the database and fills the cache. A non-empty search
        // never queries the database; it filters whatever list this assignment last stored.
        allDeliberacoes = response;
      } else {
        // Caso tenha sido solicitada uma pesquisa, filtra a lista de acordo
        response = filterDeliberacoes(allDeliberacoes, stringSearch);
        Collections.sort(response, (fee1, fee2) -> compareDeliberacoes((Fee) fee1, (Fee) fee2));
      }
      Fee f = new Fee();
      f.setNote("Deliberações");
      // Every list shown gets this header row at index 0. So size 1 means nothing matched, and
      // onItemClick ignores position 0. On the empty-search path, response is the same list object
      // as allDeliberacoes, so the header is also stored in the cache.
      response.add(0, f);

      if (response.size() == 1) {
        emptyIcon.setVisibility(View.VISIBLE);
      } else {
        emptyIcon.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      Sentry.captureException(e);
      e.printStackTrace();
    } finally {
      if (db != null) {
        db.close();
      }
    }

    return response;
  }

  /**
   * Ordena comparando as versões, descontos e acréscimos.
   *
   * @param fee1 Fee 1
   * @param fee2 Fee 2
   * @return int
   */
  private static int compareDeliberacoes(Fee fee1, Fee fee2) {
    // Ascending version puts rank -2 before -1 before 0. Ties are ordered by discount, then
    // surcharge, both descending because fee2 is compared with fee1. With equal ranks, a discount
    // of 20 is listed before one of 10.
    if (fee1.getVersion() < fee2.getVersion()) return -1;
    if (fee1.getVersion() > fee2.getVersion()) return 1;
    int c = fee2.getDiscount().compareTo(fee1.getDiscount());
    if (c != 0) return c;
    return fee2.getSurcharge().compareTo(fee1.getSurcharge());
  }

  /**
   * Filtra a lista de deliberações de acordo com a string, desconto, acréscimo e data. Filtra por
   * acréscimo, desconto e data, respectivamente
   *
   * @param allDeliberacoes - Lista atual de Deliberações
   * @param stringSearch - String a ser comparada com os dados da lista de Deliberações
   * @return Lista filtrada
   */
  public List filterDeliberacoes(List allDeliberacoes, String stringSearch) {
    List response = new ArrayList<>();
    String possibleMonth = "";

    for (Fee deliberacao : (List<Fee>) allDeliberacoes) {
      // The same Fee objects are reused across searches, so the rank from an earlier search is
      // cleared on every cached item, including the ones this search rejects.
      deliberacao.setVersion(0);

      // Não Processa as deliberações que não possuem data
      if (deliberacao.getPaymentDate() == null) {
        continue;
      }

      // Usa apenas a parte antes da "/", se houver
      if (stringSearch.contains("/")) {
        String[] splitArray = stringSearch.split("/", -1);
        possibleMonth = splitArray[0];
      } else {
        possibleMonth = stringSearch;
      }

      // Verifica se a deliberação se encaixa em algum dos critérios da busca
      if (possibleMonth.matches("[+-]?\\d+")
          && deliberacao.getSurcharge().equals(AppUtils.parseIntOrZero(possibleMonth))) {
        deliberacao.setVersion(-2);
        response.add(deliberacao);
      } else if (stringSearch.matches("[+-]?\\d+")
          && deliberacao.getDiscount().equals(AppUtils.parseIntOrZero(stringSearch))) {
        deliberacao.setVersion(-1);
        response.add(deliberacao);
      } else if (AppUtils.stripAccents(deliberacao.getPaymentDate().toLowerCase())
          .contains(AppUtils.stripAccents(stringSearch))) {
        response.add(deliberacao);
      }
    }

    return response;
  }

  /**
   * Aplica a busca
   *
   * @param stringSearch - String a ser utilizada na busca
   */
  public void applySearch(String stringSearch) {
    final UserSession us = new UserSession(context);
    SentryNavigation.noop(context, us.getUser().getTermNumber(), "pesquisa=" + stringSearch);
    // Recarrega a lista de acordo com a string da busca
    displayedList = loadDeliberacoes(stringSearch);
    // Altera as propriedades do Adapter
    adapter = new ResolucaoAdapter2(context, displayedList);
    adapter.setListener(this);
    recyclerView.setAdapter(adapter);
  }

  /**
   * Abre a tela de detalhes da Deliberação clicada
   *
   * @param view - View atual recyclerView.
   * @param position - Posicao do item clicado
   */
  @Override
  public void onItemClick(View view, int position) {
    // Position 0 is the header row, which has no detail screen.
    if (position < 1) {
      return;
    }

    // Recupera a Deliberação clicada, cria uma Intent e um Bundle para enviar os dados
    Fee selectedDeliberacao = (Fee) displayedList.get(position);
    Intent intent = new Intent(context, DeliberacaoDetalheActivity.class);
    Bundle b = new Bundle();
    // The detail screen gets the item's base value as "del_id" and passes on the fpaId received by
    // this screen.
    b.putInt("del_id", selectedDeliberacao.getBaseValue());
    b.putInt("fpa_id", fpaId);
    intent.putExtras(b);
    startActivity(intent);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);

    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Fecha a Activity
    finish();
    return true;
  }
}
