/*
 * Immutable version of three ints, compared field by field and printed with dots.
 */
package unnamed;

public final class SemanticVersion {
	public final int major;
	public final int minor;
	public final int patch;

	public SemanticVersion(int major, int minor, int patch) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (!(other instanceof SemanticVersion)) {
			return false;
		} else {
			if (this.major != ((SemanticVersion) other).major) {
				return false;
			} else if (this.minor != ((SemanticVersion) other).minor) {
				return false;
			} else {
				return this.patch == ((SemanticVersion) other).patch;
			}
		}
	}

	@Override
	public final int hashCode() {
		// Mixes all three fields with multiplier 31, so equal versions hash equally.
		int hash = Integer.hashCode(this.major) * 31;
		hash = HashUtil.combine(this.minor, hash, 31);
		return hash + Integer.hashCode(this.patch);
	}

	@Override
	public final String toString() {
		int major = this.major;
		// No padding or validation: (2, 10, 3) prints "2.10.3", and negative parts print as is.
		return major + "." + this.minor + "." + this.patch;
	}
}
