/*
 * Records, for the app's dependency injection, which classes carry injection points and which
 * types can be bound, as plain class-name strings instead of anything read by reflection. Each
 * override receives a map or set to fill. The three map methods share one shape: annotation name,
 * then class name, then a set of member descriptors. The three map methods cover fields, methods
 * and constructors. The class-set method lists every class keyed in those maps. The bindable-class
 * method lists the types those members ask for.
 */
import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import roboguice.fragment.FragmentUtil;

public class AnnotationDatabaseImpl extends AnnotationDatabase {
	@Override
	public void fillAnnotationClassesAndFieldsNames(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToFieldSet) {
		// The inner map for an annotation is fetched first and created only if absent, so entries
		// already in the outer map survive. The later put calls on a class key, however, replace
		// any set already stored for that class.
		String annotationClassName = "com.google.inject.Inject";
		Map<String, Set<String>> mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
		if(mapClassWithInjectionNameToFieldSet==null){
			mapClassWithInjectionNameToFieldSet = new HashMap<String, Set<String>>();
			mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, mapClassWithInjectionNameToFieldSet);
		}
		// The variable is pointed at a new HashSet before each class, so every stored set is its
		// own object. Adding to the previous set after its put would change the entry already
		// stored.
		Set<String> set = new HashSet<String>();
		set.add("sharedPreferences");
		mapClassWithInjectionNameToFieldSet.put("com.evterix.mobileapp.common.LanguageService", set);
		set = new HashSet<String>();
		set.add("context");
		mapClassWithInjectionNameToFieldSet.put("com.evterix.mobileapp.common.EvterixUrlHelper", set);
		set = new HashSet<String>();
		set.add("accountManager");
		mapClassWithInjectionNameToFieldSet.put("com.evterix.mobileapp.authentication.AutoLogonService", set);
		set = new HashSet<String>();
		set.add("evterixUrlHelper");
		mapClassWithInjectionNameToFieldSet.put("com.evterix.mobileapp.template.EvterixWebViewClient", set);
		set = new HashSet<String>();
		set.add("languageService");
		set.add("autoLogonService");
		set.add("statusBarColorHolder");
		mapClassWithInjectionNameToFieldSet.put("com.evterix.mobileapp.template.JavaScriptInterface", set);
		set = new HashSet<String>();
		set.add("downloadManager");
		set.add("javaScriptInterface");
		set.add("splashScreenDialog");
		set.add("statusBarColorHolder");
		set.add("loadingDialog");
		// MainActivity is keyed again under InjectView below, but that goes into a different inner
		// map, so neither entry overwrites the other.
		mapClassWithInjectionNameToFieldSet.put("com.evterix.mobileapp.template.MainActivity", set);
		// View fields. ExternalBrowserActivity has no Inject fields and appears only here.
		annotationClassName = "roboguice.inject.InjectView";
		mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
		if(mapClassWithInjectionNameToFieldSet==null){
			mapClassWithInjectionNameToFieldSet = new HashMap<String, Set<String>>();
			mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, mapClassWithInjectionNameToFieldSet);
		}
		set = new HashSet<String>();
		set.add("externalBrowserWebView");
		mapClassWithInjectionNameToFieldSet.put("com.evterix.mobileapp.template.ExternalBrowserActivity", set);
		set = new HashSet<String>();
		set.add("webView");
		mapClassWithInjectionNameToFieldSet.put("com.evterix.mobileapp.template.MainActivity", set);
		// Resource-backed fields, all of them String typed, which is why java.lang.String is
		// listed as bindable. EvterixUrlHelper and AutoLogonService also have Inject field
		// entries, kept apart in the Inject map.
		annotationClassName = "roboguice.inject.InjectResource";
		mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
		if(mapClassWithInjectionNameToFieldSet==null){
			mapClassWithInjectionNameToFieldSet = new HashMap<String, Set<String>>();
			mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, mapClassWithInjectionNameToFieldSet);
		}
		set = new HashSet<String>();
		set.add("publicSitePath");
		set.add("fpsBaseUrl");
		set.add("publicSiteIdentifier");
		mapClassWithInjectionNameToFieldSet.put("com.evterix.mobileapp.common.EvterixUrlHelper", set);
		set = new HashSet<String>();
		set.add("accountType");
		mapClassWithInjectionNameToFieldSet.put("com.evterix.mobileapp.authentication.AutoLogonService", set);
	}

	/**
	 * Method descriptors take the form methodName:fullyQualifiedParameterType. For example,
	 * setMainActivity:android.app.Activity describes a setter whose single parameter is an
	 * Activity, which is why Activity appears among the bindable classes.
	 */
	@Override
	public void fillAnnotationClassesAndMethods(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToMethodsSet) {
		String annotationClassName = "com.google.inject.Inject";
		Map<String, Set<String>> mapClassWithInjectionNameToMethodSet = mapAnnotationToMapClassWithInjectionNameToMethodsSet.get(annotationClassName);
		if(mapClassWithInjectionNameToMethodSet==null){
			mapClassWithInjectionNameToMethodSet = new HashMap<String, Set<String>>();
			mapAnnotationToMapClassWithInjectionNameToMethodsSet.put(annotationClassName, mapClassWithInjectionNameToMethodSet);
		}
		Set<String> set = new HashSet<String>();
		set.add("setSharedPreferences:android.content.SharedPreferences");
		set.add("setResources:android.content.res.Resources");
		mapClassWithInjectionNameToMethodSet.put("com.evterix.mobileapp.common.LanguageService", set);
		set = new HashSet<String>();
		set.add("setEvterixUrlHelper:com.evterix.mobileapp.common.EvterixUrlHelper");
		set.add("setMainActivity:android.app.Activity");
		mapClassWithInjectionNameToMethodSet.put("com.evterix.mobileapp.template.EvterixWebViewClient", set);
		set = new HashSet<String>();
		set.add("setLanguageService:com.evterix.mobileapp.common.LanguageService");
		set.add("setMainActivity:android.app.Activity");
		set.add("setAutoLogonService:com.evterix.mobileapp.authentication.AutoLogonService");
		mapClassWithInjectionNameToMethodSet.put("com.evterix.mobileapp.template.JavaScriptInterface", set);
		set = new HashSet<String>();
		set.add("setLanguageService:com.evterix.mobileapp.common.LanguageService");
		set.add("setEvterixWebViewClient:com.evterix.mobileapp.template.EvterixWebViewClient");
		set.add("setEvterixUrlHelper:com.evterix.mobileapp.common.EvterixUrlHelper");
		set.add("setAutoLogonService:com.evterix.mobileapp.authentication.AutoLogonService");
		mapClassWithInjectionNameToMethodSet.put("com.evterix.mobileapp.template.MainActivity", set);
	}
	
	/**
	 * Constructors use the descriptor name <init> followed by the parameter type. Both dialog
	 * classes are built from a Context, and Context is listed as bindable for that reason.
	 */
	@Override
	public void fillAnnotationClassesAndConstructors(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToConstructorsSet) {
		String annotationClassName = "com.google.inject.Inject";
		Map<String, Set<String>> mapClassWithInjectionNameToConstructorSet = mapAnnotationToMapClassWithInjectionNameToConstructorsSet.get(annotationClassName);
		if(mapClassWithInjectionNameToConstructorSet==null){
			mapClassWithInjectionNameToConstructorSet = new HashMap<String, Set<String>>();
			mapAnnotationToMapClassWithInjectionNameToConstructorsSet.put(annotationClassName, mapClassWithInjectionNameToConstructorSet);
		}
		Set<String> set = new HashSet<String>();
		set.add("<init>:android.content.Context");
		mapClassWithInjectionNameToConstructorSet.put("com.evterix.mobileapp.common.LoadingDialog", set);
		set = new HashSet<String>();
		set.add("<init>:android.content.Context");
		mapClassWithInjectionNameToConstructorSet.put("com.evterix.mobileapp.common.SplashScreenDialog", set);
	}

	/**
	 * These are exactly the nine class keys found across the field, method and constructor maps,
	 * checked one by one. When a class gains or loses an entry in one of those maps, keep this
	 * list in step.
	 */
	@Override
	public void fillClassesContainingInjectionPointSet(HashSet<String> classesContainingInjectionPointsSet) {
		classesContainingInjectionPointsSet.add("com.evterix.mobileapp.common.LanguageService");
		classesContainingInjectionPointsSet.add("com.evterix.mobileapp.common.LoadingDialog");
		classesContainingInjectionPointsSet.add("com.evterix.mobileapp.common.EvterixUrlHelper");
		classesContainingInjectionPointsSet.add("com.evterix.mobileapp.template.ExternalBrowserActivity");
		classesContainingInjectionPointsSet.add("com.evterix.mobileapp.common.SplashScreenDialog");
		classesContainingInjectionPointsSet.add("com.evterix.mobileapp.authentication.AutoLogonService");
		classesContainingInjectionPointsSet.add("com.evterix.mobileapp.template.EvterixWebViewClient");
		classesContainingInjectionPointsSet.add("com.evterix.mobileapp.template.JavaScriptInterface");
		classesContainingInjectionPointsSet.add("com.evterix.mobileapp.template.MainActivity");
	}

	/**
	 * The list covers the types of the injected fields, setter parameters and constructor
	 * parameters. For example, accountManager gives AccountManager, setResources gives Resources,
	 * and the resource fields give String. Each name is added once, since this is a set.
	 */
	@Override
	public void fillBindableClasses(HashSet<String> injectedClasses) {
		injectedClasses.add("android.accounts.AccountManager");
		injectedClasses.add("android.content.Context");
		injectedClasses.add("com.evterix.mobileapp.common.LoadingDialog");
		injectedClasses.add("com.evterix.mobileapp.template.EvterixWebViewClient");
		injectedClasses.add("android.app.DownloadManager");
		injectedClasses.add("com.evterix.mobileapp.common.LanguageService");
		injectedClasses.add("android.content.SharedPreferences");
		injectedClasses.add("com.evterix.mobileapp.common.EvterixUrlHelper");
		injectedClasses.add("com.evterix.mobileapp.common.SplashScreenDialog");
		injectedClasses.add("com.evterix.mobileapp.common.StatusBarColorHolder");
		injectedClasses.add("com.evterix.mobileapp.authentication.AutoLogonService");
		injectedClasses.add("java.lang.String");
		injectedClasses.add("android.webkit.WebView");
		injectedClasses.add("android.app.Activity");
		injectedClasses.add("com.evterix.mobileapp.template.JavaScriptInterface");
		injectedClasses.add("android.content.res.Resources");

	    // The two fragment manager types are added only when the matching FragmentUtil flag is
	    // true. The flags are read on every call, so the result depends on which fragment classes
	    // the runtime offers.
	    if(FragmentUtil.hasNative) {
	      injectedClasses.add("android.app.FragmentManager");
	    }
	    if(FragmentUtil.hasSupport) {
	      injectedClasses.add("android.support.v4.app.FragmentManager");
	    }
	}
}
