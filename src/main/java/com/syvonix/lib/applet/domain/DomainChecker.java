/*
 * Decides whether a URL may be used for business pages, requests, uploads or downloads by matching
 * it against the list for that type from the runtime domain configuration plus a shared whitelist.
 * Each public check picks its list and calls checkDomain, which records the URL under the type in
 * results, merges the two lists and accepts the URL when a non-blank entry passes matchesDomain.
 * getResult returns the last URL recorded for a type, whether it passed or not. With a null
 * runtime configuration both lists are empty, so any URL that reaches checkDomain is rejected.
 */
package com.syvonix.lib.applet.domain;

import android.webkit.URLUtil;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.rest.model.AppRuntimeDomain;
import com.syvonix.lib.applet.rest.model.BusinessDomain;
import com.syvonix.lib.applet.rest.model.ServiceDomain;
import com.syvonix.lib.applet.rest.model.WhitelistDomain;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DomainChecker {

    public final AppRuntimeDomain runtimeDomain;
    /**
     * Keyed by "business", "upload", "download" or "request"; each check overwrites the previous
     * value for its key, and insertion order is kept.
     */
    public final Map<String, String> results;

    static {
        new Companion(null);
    }

    public DomainChecker(AppRuntimeDomain runtimeDomain) {
        this.runtimeDomain = runtimeDomain;
        this.results = new LinkedHashMap<>();
    }

    public final String getResult(String type) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        return this.results.get(type);
    }

    public final boolean checkBusinessDomain(String domain) {
        // When the URL is not an http(s) URL, the check passes without recording anything in
        // results.
        if (URLUtil.isNetworkUrl(domain)) {
            AppRuntimeDomain appRuntimeDomain = this.runtimeDomain;
            List<String> domains = null;
            BusinessDomain business = appRuntimeDomain != null ? appRuntimeDomain.getBusiness() : null;
            if (business != null) {
                domains = business.getDomains();
            }
            return checkDomain("business", domains, domain);
        }
        return true;
    }

    /**
     * Unlike the business check there is no network-URL filter, so a null or blank value reaches
     * checkDomain and is rejected.
     */
    public final boolean checkUploadDomain(String domain) {
        AppRuntimeDomain appRuntimeDomain = this.runtimeDomain;
        List<String> upload = null;
        ServiceDomain service = appRuntimeDomain != null ? appRuntimeDomain.getService() : null;
        if (service != null) {
            upload = service.getUpload();
        }
        return checkDomain("upload", upload, domain);
    }

    public final boolean checkDownloadDomain(String domain) {
        AppRuntimeDomain appRuntimeDomain = this.runtimeDomain;
        List<String> download = null;
        ServiceDomain service = appRuntimeDomain != null ? appRuntimeDomain.getService() : null;
        if (service != null) {
            download = service.getDownload();
        }
        return checkDomain("download", download, domain);
    }

    public final boolean checkRequestDomain(String domain) {
        AppRuntimeDomain appRuntimeDomain = this.runtimeDomain;
        List<String> request = null;
        ServiceDomain service = appRuntimeDomain != null ? appRuntimeDomain.getService() : null;
        if (service != null) {
            request = service.getRequest();
        }
        return checkDomain("request", request, domain);
    }

    /**
     * 检测 request/upload/download/business 域名是否符合白名单规则
     *
     * 域名与自定义列表或全局白名单中任一非空项匹配即视为合法；被检测的域名按类型记录下来。
     */
    private boolean checkDomain(String type, List<String> custom, String domain) {
        FinAppTrace.d("DomainChecker", "isLegalDomain : " + type + " " + custom + " " + domain);
        // Stored before validation, so a null, blank or rejected URL is still what getResult
        // returns for this type.
        this.results.put(type, domain);

        if (domain == null || StringsKt.isBlank(domain)) {
            return false;
        }

        AppRuntimeDomain appRuntimeDomain = this.runtimeDomain;
        WhitelistDomain whitelist = appRuntimeDomain != null ? appRuntimeDomain.getWhitelist() : null;
        Collection domains = null;
        if (whitelist != null) {
            domains = whitelist.getDomains();
        }
        if (custom == null) {
            // Null lists are replaced by an empty list so the merged list below can be built
            // without null checks.
            custom = CollectionsKt.emptyList();
        }
        if (domains == null) {
            domains = CollectionsKt.emptyList();
        }
        Intrinsics.checkParameterIsNotNull(custom, "$this$plus");
        Intrinsics.checkParameterIsNotNull(domains, "elements");
        // Custom entries come first, then whitelist entries; the order only decides which entry is
        // found first, not whether the URL passes.
        int size = custom.size() + domains.size();
        ArrayList arrayList = new ArrayList(size);
        arrayList.addAll(custom);
        arrayList.addAll(domains);
        if (arrayList.isEmpty()) {
            return false;
        }
        Iterator iterator = arrayList.iterator();
        Object next;
        String str;
        // Stops at the first non-blank entry that matches; when the iterator runs out, next is set
        // to null, which means no entry matched.
        do {
            if (!iterator.hasNext()) {
                next = null;
                break;
            }
            next = iterator.next();
            str = (String) next;
        } while ((StringsKt.isBlank(str) || !matchesDomain(domain, str) ? 0 : 1) == 0);
        if (next == null) {
            return false;
        }
        FinAppTrace.d("DomainChecker", "isLegalDomain");
        return true;
    }

    private static boolean matchesDomain(String domain, String allowed) {
        if (!domain.startsWith(allowed)) {
            return false;
        }
        int length = allowed.length();
        if (domain.length() == length) {
            return true;
        }
        int schemeEnd = allowed.indexOf("://");
        int hostStart = schemeEnd >= 0 ? schemeEnd + 3 : 0;
        if (allowed.indexOf('/', hostStart) >= 0) {
            return true;
        }
        char next = domain.charAt(length);
        if (next == ':') {
            int index = length + 1;
            // Skips the port digits after the colon; the port must end the URL or be followed by
            // '/', '?' or '#'.
            while (index < domain.length() && Character.isDigit(domain.charAt(index))) {
                index++;
            }
            if (index == length + 1) {
                return false;
            }
            return index == domain.length() || "/?#".indexOf(domain.charAt(index)) >= 0;
        }
        return next == '/' || next == '?' || next == '#';
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
