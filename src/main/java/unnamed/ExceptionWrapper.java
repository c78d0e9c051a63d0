/*
 * Final data-source exception that only passes its cause and reason code to the superclass.
 */
package unnamed;

public final class ExceptionWrapper extends DataSourceException {
  public ExceptionWrapper(Exception cause, int reason) {
    super(cause, reason);
  }
}
