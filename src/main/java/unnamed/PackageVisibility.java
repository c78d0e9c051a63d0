package unnamed;

public final class PackageVisibility extends n5 {
  public PackageVisibility(String keyword, boolean isProtected) {
    super(keyword, isProtected);
  }

  /** Returns 0 for the same visibility, 1 if the other one is one of the two narrower ones, else -1. */
  @Override
  public Integer a(n5 visibility) {
    if (this == visibility) {
      return 0;
    }
    // Read for its side effect of loading the registry.
    VisibilityTable table = VisibilityRegistry.table;
    // Only RestrictedVisibility and ScopedVisibility rank below this one. Every other visibility
    // compares as -1.
    if (visibility != RestrictedVisibility.INSTANCE && visibility != ScopedVisibility.INSTANCE) {
      return -1;
    }
    return 1;
  }

  @Override
  public String d() {
    return "public/*package*/";
  }

  @Override
  public n5 l() {
    // l() always maps this visibility to PrivateVisibility.
    return PrivateVisibility.INSTANCE;
  }

  /**
   * Shared instance with keyword "package", not protected.
   */
  public static final PackageVisibility PACKAGE = new PackageVisibility("package", false);
}
