/*
 * Concrete, immutable InstallState carrying one snapshot of an update download: status, bytes done
 * and total, error code and package name. Accessors return the constructor's values. The
 * constructor rejects a null package name, so toString, equals and hashCode use it without checks.
 */
package app.install;

import com.google.android.play.core.install.InstallState;

import java.util.Objects;

public final class InstallStateData extends InstallState {

  public final int installStatus;
  public final long bytesDownloaded;
  public final long totalBytesToDownload;
  public final int installErrorCode;
  public final String packageName;

  public InstallStateData(int installStatus, long bytesDownloaded, long totalBytesToDownload, int installErrorCode, String packageName) {
    this.installStatus = installStatus;
    this.bytesDownloaded = bytesDownloaded;
    this.totalBytesToDownload = totalBytesToDownload;
    this.installErrorCode = installErrorCode;
    Objects.requireNonNull(packageName, "Null packageName");
    this.packageName = packageName;
  }

  @Override
  public int installStatus() {
    return installStatus;
  }

  @Override
  public long bytesDownloaded() {
    return bytesDownloaded;
  }

  @Override
  public long totalBytesToDownload() {
    return totalBytesToDownload;
  }

  @Override
  public int installErrorCode() {
    return installErrorCode;
  }

  @Override
  public String packageName() {
    return packageName;
  }

  @Override
  public String toString() {
    return "InstallState{"
        + "installStatus=" + installStatus + ", "
        + "bytesDownloaded=" + bytesDownloaded + ", "
        + "totalBytesToDownload=" + totalBytesToDownload + ", "
        + "installErrorCode=" + installErrorCode + ", "
        + "packageName=" + packageName
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any InstallState, not only this class, reading the other side through its accessors,
    // so it can equal another implementation reporting the same five values.
    if (o instanceof InstallState) {
      InstallState that = (InstallState) o;
      return (this.installStatus == that.installStatus())
           && (this.bytesDownloaded == that.bytesDownloaded())
           && (this.totalBytesToDownload == that.totalBytesToDownload())
           && (this.installErrorCode == that.installErrorCode())
           && (this.packageName.equals(that.packageName()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and then XORs in the next field in declaration order, so
    // reordering the fields changes every hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.installStatus;
    h$ *= 1000003;
    // A long is folded to an int by XORing its upper 32 bits onto the lower ones, the same fold
    // Long.hashCode uses.
    h$ ^= (int) ((this.bytesDownloaded >>> 32) ^ this.bytesDownloaded);
    h$ *= 1000003;
    h$ ^= (int) ((this.totalBytesToDownload >>> 32) ^ this.totalBytesToDownload);
    h$ *= 1000003;
    h$ ^= this.installErrorCode;
    h$ *= 1000003;
    h$ ^= this.packageName.hashCode();
    return h$;
  }

}
