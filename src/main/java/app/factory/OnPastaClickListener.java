package app.factory;

/**
 * The object ObjectProvider hands out, a new one on every zza() call. No caller reads any member
 * of it, so it holds none.
 */
final class OnPastaClickListener {
}
