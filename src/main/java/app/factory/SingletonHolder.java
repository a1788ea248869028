/*
 * Holds the shared ObjectProvider, created once when this class is initialized.
 */
package app.factory;

abstract class SingletonHolder
{
    private static final ObjectProvider instance = new ObjectProvider();

    static ObjectProvider getInstance()
    {
        return instance;
    }
}
