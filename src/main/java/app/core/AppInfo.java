/*
 * Reads facts about the installed app from the package manager and from the Play install referrer
 * service. getGooglePlayVersion and getInstallSource return "unknown" on failure, while a failure
 * in getVersionCode is rethrown as RuntimeException. fetchInstallReferrer is asynchronous: it
 * opens a connection and hands the parsed UtmParams to onReady only when the service reports OK.
 * It then closes the connection.
 */
package app.core;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

import app.context.AppContext;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class AppInfo {
    public static final AppInfo INSTANCE = new AppInfo();

    public final int getVersionCode(AppContext appContext) {
        Intrinsics.checkNotNullParameter(appContext, "appContext");
        try {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            Intrinsics.checkNotNullExpressionValue(packageInfo, "getPackageInfo(...)");
            if (Build.VERSION.SDK_INT >= 28) {
                // the lower 32 bits hold the plain version code
                return (int) (packageInfo.getLongVersionCode() & 0xffffffffL);
            }
            // Before API 28 only the int versionCode field is available.
            return packageInfo.versionCode;
        } catch (Exception e) {
            throw new RuntimeException("cannot get app version code", e);
        }
    }

    public final String getGooglePlayVersion(AppContext appContext) {
        String str;
        Intrinsics.checkNotNullParameter(appContext, "appContext");
        try {
            // This reads the version of the Google Play services package, not this app's. A
            // missing package or a null versionName throws inside the try, is logged, and yields
            // "unknown".
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            Intrinsics.checkNotNull(packageInfo);
            String versionName = packageInfo.versionName;
            Intrinsics.checkNotNull(versionName);
            return versionName;
        } catch (Exception e) {
            Logger.INSTANCE.logThrowableWithMessage(e, "cannot get Google Play Services version");
            str = "unknown";
            return str;
        }
    }

    public final void fetchInstallReferrer(AppContext appContext, final Function1 onReady) {
        Intrinsics.checkNotNullParameter(appContext, "appContext");
        Intrinsics.checkNotNullParameter(onReady, "onReady");
        try {
            final InstallReferrerClient client = InstallReferrerClient.newBuilder(appContext.getContext()).build();
            client.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerServiceDisconnected() {
                    if (client.isReady()) {
                        client.endConnection();
                    }
                }

                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    // onReady runs only when the response is OK and the referrer read succeeds.
                    // Any other code, or a RemoteException, skips it, and endConnection follows
                    // either way.
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        try {
                            String referrer = client.getInstallReferrer().getInstallReferrer();
                            Intrinsics.checkNotNullExpressionValue(referrer, "getInstallReferrer(...)");
                            onReady.invoke(UtmParams.fromReferrer(referrer));
                        } catch (RemoteException e) {
                            Logger.INSTANCE.logThrowableWithMessage(e, "cannot retrieve install referrer");
                        }
                    }
                    client.endConnection();
                }
            });
        } catch (SecurityException e) {
            Logger.INSTANCE.logThrowableWithMessage(e, "cannot retrieve install referrer");
        }
    }

    public final String getInstallSource(AppContext appContext) {
        String str;
        Intrinsics.checkNotNullParameter(appContext, "appContext");
        try {
            // API 30 and later ask getInstallSourceInfo, and earlier versions use
            // getInstallerPackageName. A null installer name fails checkNotNull, is caught, and
            // the method returns "unknown".
            if (Build.VERSION.SDK_INT >= 30) {
                str = appContext.getPackageManager().getInstallSourceInfo(appContext.getPackageName()).getInstallingPackageName();
                Intrinsics.checkNotNull(str);
            } else {
                str = appContext.getPackageManager().getInstallerPackageName(appContext.getPackageName());
                Intrinsics.checkNotNull(str);
            }
            Intrinsics.checkNotNull(str);
            return str;
        } catch (Exception e) {
            return "unknown";
        }
    }
}
