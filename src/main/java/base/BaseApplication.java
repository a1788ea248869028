package base;

import android.app.Application;

/**
 * Base da aplicação: QAPApplication estende esta classe e sobrescreve onCreate().
 */
public class BaseApplication extends Application {
}
