package pl.wp.ads;

import adsdk.AdsKoinContext;
import adsdk.AppContext;
import adsdk.AppContextDefinition;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.d_2;

import fn.h_2;

import java.util.List;

import kotlin.NotImplementedError;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import org.koin.core.qualifier.Qualifier;

import pj.v_2;

import zm.a_2;

/**
 * Exists only for its onCreate side effect. It serves no data, and every data operation throws
 * NotImplementedError.
 */
public final class AppContextProvider extends ContentProvider {
    @Override // android.content.ContentProvider
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new NotImplementedError(null, 1, null);
    }

    @Override // android.content.ContentProvider
    public final String getType(Uri uri) {
        throw new NotImplementedError(null, 1, null);
    }

    @Override // android.content.ContentProvider
    public final Uri insert(Uri uri, ContentValues contentValues) {
        throw new NotImplementedError(null, 1, null);
    }

    @Override // android.content.ContentProvider
    public final boolean onCreate() {
        // Registers the application context as a scoped definition in the ads dependency container.
        a_2 koinApplication = AdsKoinContext.getKoin();
        Context context = getContext();
        // Throws if the provider has no context yet. Nothing is registered in that case.
        Intrinsics.checkNotNull(context);
        AppContext appContext = new AppContext(context);
        List secondaryTypes = v_2.l();
        mn.a_2 koin = koinApplication.e();
        Qualifier qualifier = koin.g().k().e().q();
        d_2 kind = d_2.Scoped;
        AppContextDefinition definition = new AppContextDefinition(appContext);
        KClass clazz = Reflection.getOrCreateKotlinClass(AppContext.class);
        // The definition's kind is Scoped and it carries the qualifier read just above. Its
        // primary type is AppContext.
        cn.b_2 beanDefinition = new cn.b_2(qualifier, clazz, null, definition, kind, secondaryTypes);
        h_2 factory = new h_2(beanDefinition);
        KClass primaryType = beanDefinition.d();
        Qualifier definitionQualifier = beanDefinition.e();
        Qualifier scopeQualifier = beanDefinition.f();
        // Mapping key: "<type name>:<qualifier value>:<scope qualifier>"
        StringBuilder builder = new StringBuilder().append(rn.a_2.a(primaryType)).append(':');
        String value;
        // A missing qualifier, or one without a value, leaves the middle part empty, so the key
        // holds two adjacent colons.
        if (definitionQualifier == null || (value = definitionQualifier.getValue()) == null) {
            value = "";
        }
        String mapping = builder.append(value).append(':').append(scopeQualifier).toString();
        mn.a_2.n(koin, true, mapping, factory, false, 8, null);
        // Each secondary type gets its own key built the same way, all pointing at the one factory
        // registered above.
        for (KClass secondaryType : (List<KClass>) beanDefinition.g()) {
            Qualifier secondaryQualifier = beanDefinition.e();
            Qualifier secondaryScopeQualifier = beanDefinition.f();
            StringBuilder secondaryBuilder = new StringBuilder().append(rn.a_2.a(secondaryType)).append(':');
            String secondaryValue;
            if (secondaryQualifier == null || (secondaryValue = secondaryQualifier.getValue()) == null) {
                secondaryValue = "";
            }
            String secondaryMapping = secondaryBuilder.append(secondaryValue).append(':').append(secondaryScopeQualifier).toString();
            mn.a_2.n(koin, true, secondaryMapping, factory, false, 8, null);
        }
        // Returning true reports the provider as loaded successfully.
        return true;
    }

    @Override // android.content.ContentProvider
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new NotImplementedError(null, 1, null);
    }

    @Override // android.content.ContentProvider
    public final int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        throw new NotImplementedError(null, 1, null);
    }
}
