/*
 * Uses a content provider as a startup hook: Android creates a declared provider when the app
 * process starts, and onCreate here registers an AppContext wrapping the application context into
 * the ads dependency container. The registration builds a scoped bean definition on the root scope
 * qualifier, wraps it in a single-instance factory and saves it under a string key built from
 * type, qualifier and scope. Every data operation throws NotImplementedError, so the provider
 * serves no data.
 */
package pl.wp.ads;

import adsdk.AdsKoinContext;
import adsdk.AppContext;
import adsdk.AppContextDefinition;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

import kotlin.NotImplementedError;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import org.koin.core.Koin;
import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.Kind;
import org.koin.core.instance.SingleInstanceFactory;
import org.koin.core.qualifier.Qualifier;
import org.koin.core.registry.InstanceRegistry;
import org.koin.ext.KClassExtKt;

public final class AppContextProvider extends ContentProvider {
    @Override // android.content.ContentProvider
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new NotImplementedError();
    }

    @Override // android.content.ContentProvider
    public final String getType(Uri uri) {
        throw new NotImplementedError();
    }

    @Override // android.content.ContentProvider
    public final Uri insert(Uri uri, ContentValues contentValues) {
        throw new NotImplementedError();
    }

    @Override // android.content.ContentProvider
    public final boolean onCreate() {
        // Registers the application context as a scoped definition in the ads dependency container.
        Koin koin = AdsKoinContext.getKoin();
        Context context = getContext();
        // If getContext returns null, this throws instead of registering an AppContext without a
        // context.
        Intrinsics.checkNotNull(context);
        AppContext appContext = new AppContext(context);
        List secondaryTypes = CollectionsKt.emptyList();
        InstanceRegistry instanceRegistry = koin.getInstanceRegistry();
        Qualifier qualifier = instanceRegistry.get_koin().getScopeRegistry().getRootScope().getScopeQualifier();
        Kind kind = Kind.Scoped;
        AppContextDefinition definition = new AppContextDefinition(appContext);
        KClass clazz = Reflection.getOrCreateKotlinClass(AppContext.class);
        BeanDefinition beanDefinition = new BeanDefinition(qualifier, clazz, null, definition, kind, secondaryTypes);
        // The single-instance factory makes lookups of AppContext from the container return the
        // one object built from this context.
        SingleInstanceFactory factory = new SingleInstanceFactory(beanDefinition);
        KClass primaryType = beanDefinition.getPrimaryType();
        Qualifier definitionQualifier = beanDefinition.getQualifier();
        Qualifier scopeQualifier = beanDefinition.getScopeQualifier();
        // Mapping key: "<type name>:<qualifier value>:<scope qualifier>"
        StringBuilder builder = new StringBuilder().append(KClassExtKt.getFullName(primaryType)).append(':');
        String value;
        // A missing qualifier or qualifier value becomes an empty string. For this unqualified
        // definition the key is therefore the class's full name, two colons and the scope
        // qualifier's string form.
        if (definitionQualifier == null || (value = definitionQualifier.getValue()) == null) {
            value = "";
        }
        String mapping = builder.append(value).append(':').append(scopeQualifier).toString();
        // The first argument allows an existing mapping under the same key to be overwritten, so a
        // repeated registration replaces the earlier one.
        instanceRegistry.saveMapping(true, mapping, factory, false);
        // Registers the same factory under a key for each secondary type, using the same
        // type:qualifier:scope scheme, so lookups by those types reach the same instance.
        for (KClass secondaryType : (List<KClass>) beanDefinition.getSecondaryTypes()) {
            Qualifier secondaryQualifier = beanDefinition.getQualifier();
            Qualifier secondaryScopeQualifier = beanDefinition.getScopeQualifier();
            StringBuilder secondaryBuilder = new StringBuilder().append(KClassExtKt.getFullName(secondaryType)).append(':');
            String secondaryValue;
            if (secondaryQualifier == null || (secondaryValue = secondaryQualifier.getValue()) == null) {
                secondaryValue = "";
            }
            String secondaryMapping = secondaryBuilder.append(secondaryValue).append(':').append(secondaryScopeQualifier).toString();
            instanceRegistry.saveMapping(true, secondaryMapping, factory, false);
        }
        // Returning true reports that the provider loaded.
        return true;
    }

    @Override // android.content.ContentProvider
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new NotImplementedError();
    }

    @Override // android.content.ContentProvider
    public final int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        throw new NotImplementedError();
    }
}
