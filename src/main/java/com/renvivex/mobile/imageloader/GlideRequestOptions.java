/*
 * Request-options subclass that offers every option both as a static factory on a new instance and
 * as a named instance method returning GlideRequestOptions, so option calls chain without casts.
 * Each named method forwards to its superclass method through super and casts the result. Each
 * superclass method it wraps is overridden to route back through the named counterpart, so calls
 * made on a BaseRequestOptions reference reach the same code. Six frequently used presets are
 * built lazily into static fields and then shared by every caller. All the casts assume the
 * superclass call returns an instance of this class.
 */
package com.renvivex.mobile.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    /**
     * Each preset field stays null until its factory is first called, after which that one object
     * is returned to every caller.
     */
    private static GlideRequestOptions centerCropOptions = null;
    private static GlideRequestOptions centerInsideOptions = null;
    private static GlideRequestOptions noAnimationOptions = null;
    private static GlideRequestOptions dontAnimateOptions = null;
    private static GlideRequestOptions noTransformationOptions = null;
    private static GlideRequestOptions dontTransformOptions = null;

    @NonNull
    @CheckResult
    public static GlideRequestOptions sizeMultiplierOf(@FloatRange(
            from = 0.0D,
            to = 1.0D
    ) float multiplier) {
        // Every ...Of factory starts from a fresh instance, so its result is never shared; here
        // sizeMultiplier2 forwards to the superclass's b(float), and the 0 to 1 range is only a
        // lint annotation, not checked in this method.
        return (new GlideRequestOptions()).sizeMultiplier2(multiplier);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions diskCacheStrategyOf(@NonNull DiskCacheStrategy strategy) {
        return (new GlideRequestOptions()).diskCacheStrategy2(strategy);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions priorityOf(@NonNull Priority priority) {
        return (new GlideRequestOptions()).priority2(priority);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions errorOf(@Nullable Drawable drawable) {
        // errorOf(null) passes null straight to error2, which the Nullable annotation permits.
        return (new GlideRequestOptions()).error2(drawable);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions placeholderOf(@DrawableRes int resourceId) {
        return (new GlideRequestOptions()).placeholder2(resourceId);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions placeholderOf(@Nullable Drawable drawable) {
        return (new GlideRequestOptions()).placeholder2(drawable);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions fallbackOf(@DrawableRes int resourceId) {
        // fallbackOf has only a resource-id form; a Drawable fallback needs fallback2(Drawable) on
        // an instance.
        return (new GlideRequestOptions()).fallback2(resourceId);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions onlyRetrieveFromCacheOf(boolean flag) {
        // Goes through onlyRetrieveFromCache3, which calls the superclass's d(boolean), not
        // onlyRetrieveFromCache2, which calls b(boolean).
        return (new GlideRequestOptions()).onlyRetrieveFromCache3(flag);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions overrideOf(@IntRange(
            from = 0L
    ) int width, @IntRange(
            from = 0L
    ) int height) {
        // Width and height pass through unchanged: overrideOf(200, 100) ends as the superclass
        // call e(200, 100).
        return (new GlideRequestOptions()).override(width, height);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions overrideOf(@IntRange(
            from = 0L
    ) int size) {
        // The one-argument form goes through overrideSize to the superclass's d(int), a different
        // call from the two-argument e(int, int).
        return (new GlideRequestOptions()).overrideSize(size);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions signatureOf(@NonNull Key key) {
        return (new GlideRequestOptions()).signature2(key);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions centerCropOptions() {
        if (centerCropOptions == null) {
            // The chain order is centerCropInternal first, then useUnlimitedSourceInternal; every
            // cached preset below ends with the same useUnlimitedSourceInternal step.
            centerCropOptions = (new GlideRequestOptions()).centerCropInternal().useUnlimitedSourceInternal();
        }

        return centerCropOptions;
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions dontTransformOptions() {
        if (dontTransformOptions == null) {
            dontTransformOptions = (new GlideRequestOptions()).dontTransformInternal().useUnlimitedSourceInternal();
        }

        return dontTransformOptions;
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions centerInsideOptions() {
        if (centerInsideOptions == null) {
            centerInsideOptions = (new GlideRequestOptions()).centerInsideInternal().useUnlimitedSourceInternal();
        }

        return centerInsideOptions;
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions dontAnimateOptions() {
        if (dontAnimateOptions == null) {
            // Built with dontAnimateNowInternal, the superclass's q(), not dontAnimateInternal,
            // which calls n().
            dontAnimateOptions = (new GlideRequestOptions()).dontAnimateNowInternal().useUnlimitedSourceInternal();
        }

        return dontAnimateOptions;
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions transformOf2(@NonNull Transformation<Bitmap> transformation) {
        // Not cached: each call wraps the given transformation in a new instance through
        // transform2.
        return (new GlideRequestOptions()).transform2(transformation);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions noTransformationOptions() {
        if (noTransformationOptions == null) {
            noTransformationOptions = (new GlideRequestOptions()).noTransformationInternal().useUnlimitedSourceInternal();
        }

        return noTransformationOptions;
    }

    @NonNull
    @CheckResult
    public static <T> GlideRequestOptions set(@NonNull Option<T> option, @NonNull T value) {
        // The type parameter T makes the compiler check that value matches the option's type
        // before set2 forwards both.
        return (new GlideRequestOptions()).set2(option, value);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions resourceClassOf(@NonNull Class<?> resourceClass) {
        return (new GlideRequestOptions()).resourceClass2(resourceClass);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions decodeFormatOf(@NonNull DecodeFormat format) {
        return (new GlideRequestOptions()).decodeFormat2(format);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions frameOf(@IntRange(
            from = 0L
    ) long frame) {
        // The frame is a long that the annotation requires to be zero or more; it reaches the
        // superclass's a(long).
        return (new GlideRequestOptions()).frame2(frame);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions downsampleOf(@NonNull DownsampleStrategy strategy) {
        return (new GlideRequestOptions()).downsample2(strategy);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions timeoutOf(@IntRange(
            from = 0L
    ) int timeout) {
        return (new GlideRequestOptions()).timeout2(timeout);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions encodeQualityOf(@IntRange(
            from = 0L,
            to = 100L
    ) int quality) {
        // The annotation limits quality to 0 through 100; no range check happens here, it is
        // passed as given to encodeQuality2.
        return (new GlideRequestOptions()).encodeQuality2(quality);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions encodeFormatOf(@NonNull Bitmap.CompressFormat format) {
        return (new GlideRequestOptions()).encodeFormat2(format);
    }

    @NonNull
    @CheckResult
    public static GlideRequestOptions noAnimationOptions() {
        if (noAnimationOptions == null) {
            // Built with noAnimationInternal, the superclass's s(), which is separate from the two
            // dontAnimate variants.
            noAnimationOptions = (new GlideRequestOptions()).noAnimationInternal().useUnlimitedSourceInternal();
        }

        return noAnimationOptions;
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions sizeMultiplier2(@FloatRange(
            from = 0.0D,
            to = 1.0D
    ) float multiplier) {
        // Must call super.b rather than b: b(float) is overridden below to call this method, so an
        // unqualified call would recurse until StackOverflowError. The same holds for every named
        // method in this block.
        return (GlideRequestOptions)super.b(multiplier);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions skipMemoryCache2(boolean flag) {
        return (GlideRequestOptions)super.a(flag);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions onlyRetrieveFromCache2(boolean flag) {
        // Takes the same flag as onlyRetrieveFromCache3 but forwards to a different superclass
        // method, b(boolean) instead of d(boolean).
        return (GlideRequestOptions)super.b(flag);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions useAnimationPool2(boolean flag) {
        return (GlideRequestOptions)super.c(flag);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions diskCacheStrategy2(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequestOptions)super.a(strategy);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions priority2(@NonNull Priority priority) {
        return (GlideRequestOptions)super.a(priority);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions error2(@Nullable Drawable drawable) {
        // error2, placeholder2 and fallback2 each have a Drawable and a resource-id overload
        // mapped to separate superclass methods: error to c(Drawable) and b(int), placeholder to
        // e(Drawable) and a(int), fallback to d(Drawable) and c(int).
        return (GlideRequestOptions)super.c(drawable);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions placeholder2(@DrawableRes int resourceId) {
        return (GlideRequestOptions)super.a(resourceId);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions fallback2(@Nullable Drawable drawable) {
        return (GlideRequestOptions)super.d(drawable);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions error2(@DrawableRes int resourceId) {
        return (GlideRequestOptions)super.b(resourceId);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions placeholder2(@Nullable Drawable drawable) {
        return (GlideRequestOptions)super.e(drawable);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions fallback2(@DrawableRes int resourceId) {
        return (GlideRequestOptions)super.c(resourceId);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions theme2(@Nullable Resources.Theme theme) {
        return (GlideRequestOptions)super.a(theme);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions onlyRetrieveFromCache3(boolean flag) {
        return (GlideRequestOptions)super.d(flag);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions override(int width, int height) {
        // This wrapper keeps the plain name override rather than a numbered one, and forwards to
        // e(int, int).
        return (GlideRequestOptions)super.e(width, height);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions overrideSize(int size) {
        return (GlideRequestOptions)super.d(size);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions signature2(@NonNull Key key) {
        return (GlideRequestOptions)super.a(key);
    }

    /**
     * Unlike the other named methods, this has no NonNull annotation. e() returns its result.
     */
    @CheckResult
    public GlideRequestOptions autoClone() {
        return (GlideRequestOptions)super.e();
    }

    @NonNull
    @CheckResult
    public <Y> GlideRequestOptions set2(@NonNull Option<Y> option, @NonNull Y value) {
        // The Y parameter ties value's type to the option's type, so only matching pairs compile
        // when this method is called directly.
        return (GlideRequestOptions)super.a(option, value);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions resourceClass2(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions)super.a(resourceClass);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions encodeFormat2(@NonNull Bitmap.CompressFormat format) {
        return (GlideRequestOptions)super.a(format);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions encodeQuality2(@IntRange(
            from = 0L,
            to = 100L
    ) int quality) {
        return (GlideRequestOptions)super.e(quality);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions frame2(@IntRange(
            from = 0L
    ) long frame) {
        return (GlideRequestOptions)super.a(frame);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions decodeFormat2(@NonNull DecodeFormat format) {
        return (GlideRequestOptions)super.a(format);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions optionalCenterCropInternal() {
        return (GlideRequestOptions)super.i();
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions downsample2(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestOptions)super.a(strategy);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions timeout2(@IntRange(
            from = 0L
    ) int timeout) {
        return (GlideRequestOptions)super.f(timeout);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions fitCenterInternal() {
        return (GlideRequestOptions)super.j();
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions centerInsideInternal() {
        return (GlideRequestOptions)super.k();
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions circleCropInternal() {
        return (GlideRequestOptions)super.l();
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions centerCropInternal() {
        return (GlideRequestOptions)super.m();
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions dontAnimateInternal() {
        return (GlideRequestOptions)super.n();
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions dontTransformInternal() {
        return (GlideRequestOptions)super.o();
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions disallowHardwareConfigInternal() {
        return (GlideRequestOptions)super.p();
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions dontAnimateNowInternal() {
        return (GlideRequestOptions)super.q();
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions transform2(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions)super.a(transformation);
    }

    @SafeVarargs
    @NonNull
    @CheckResult
    public final GlideRequestOptions transforms3(@NonNull Transformation<Bitmap>... transformations) {
        // Declared final because @SafeVarargs is accepted only on methods that cannot be
        // overridden; the varargs array goes to the superclass's a(Transformation...) as given.
        return (GlideRequestOptions)super.a(transformations);
    }

    @Deprecated
    @SafeVarargs
    @NonNull
    @CheckResult
    public final GlideRequestOptions transforms4(@NonNull Transformation<Bitmap>... transformations) {
        // Deprecated twin of transforms3 that forwards to b(Transformation...) instead.
        return (GlideRequestOptions)super.b(transformations);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions optionalTransform2(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions)super.b(transformation);
    }

    @NonNull
    @CheckResult
    public <Y> GlideRequestOptions transform2(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        // Pairs a transformation with the resource class it applies to; Y makes the compiler match
        // the class and the transformation's type.
        return (GlideRequestOptions)super.a(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    public <Y> GlideRequestOptions optionalTransform2(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        // Mirrors transform2(Class, Transformation) but forwards to the superclass's b overload
        // instead of a.
        return (GlideRequestOptions)super.b(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions noTransformationInternal() {
        return (GlideRequestOptions)super.r();
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions noAnimationInternal() {
        return (GlideRequestOptions)super.s();
    }

    @NonNull
    @CheckResult
    public GlideRequestOptions applyInternal(@NonNull BaseRequestOptions<?> options) {
        // Accepts options of any type parameter; the bridge override of b(BaseRequestOptions)
        // below funnels raw calls here.
        return (GlideRequestOptions)super.b(options);
    }

    @NonNull
    public GlideRequestOptions useDefaultOptionsInternal() {
        // Without @CheckResult, lint does not flag callers that ignore the returned object, unlike
        // the other named methods.
        return (GlideRequestOptions)super.t();
    }

    @NonNull
    public GlideRequestOptions useUnlimitedSourceInternal() {
        return (GlideRequestOptions)super.u();
    }

    /**
     * Bridge overrides: each redirects a superclass entry point to its named method, which then
     * calls the superclass version through super, so a call made on a BaseRequestOptions reference
     * returns a GlideRequestOptions at runtime and never loops.
     */
    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions a(@DrawableRes int resourceId) {
        return this.placeholder2(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions e(@Nullable Drawable drawable) {
        return this.placeholder2(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions b(@DrawableRes int resourceId) {
        return this.error2(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions c(boolean flag) {
        // The boolean overloads map by method name: a to skipMemoryCache2, b to
        // onlyRetrieveFromCache2, c to useAnimationPool2, d to onlyRetrieveFromCache3.
        return this.useAnimationPool2(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions b(boolean flag) {
        return this.onlyRetrieveFromCache2(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions a(@NonNull DiskCacheStrategy strategy) {
        return this.diskCacheStrategy2(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions c(@DrawableRes int resourceId) {
        return this.fallback2(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions a(@Nullable Resources.Theme theme) {
        // The theme may be null, as the Nullable annotation allows, and is passed on unchanged.
        return this.theme2(theme);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions a(@NonNull Priority priority) {
        return this.priority2(priority);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions a(boolean flag) {
        return this.skipMemoryCache2(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions c(@Nullable Drawable drawable) {
        return this.error2(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions d(@Nullable Drawable drawable) {
        return this.fallback2(drawable);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions a(@NonNull DecodeFormat format) {
        return this.decodeFormat2(format);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions p() {
        return this.disallowHardwareConfigInternal();
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions a(@IntRange(
            from = 0L
    ) long frame) {
        return this.frame2(frame);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions a(@NonNull Option option, @NonNull Object value) {
        // The raw Option and Object parameters match the superclass signature after erasure, so
        // set2 is called unchecked and the value's type is not checked against the option here.
        return this.set2(option, value);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions d(boolean flag) {
        return this.onlyRetrieveFromCache3(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions e(int width, int height) {
        return this.override(width, height);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions d(int size) {
        // d(int) and e(int, int) stay distinct overrides: one routes to overrideSize, the other to
        // override.
        return this.overrideSize(size);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions a(@NonNull Key key) {
        return this.signature2(key);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions a(@NonNull Bitmap.CompressFormat format) {
        return this.encodeFormat2(format);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions e(@IntRange(
            from = 0L,
            to = 100L
    ) int quality) {
        // e(int) shares its name with e(int, int) and e(); parameter types alone decide whether a
        // call reaches encodeQuality2, override or autoClone.
        return this.encodeQuality2(quality);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions a(@NonNull Transformation transformation) {
        // The raw Transformation parameter reaches transform2, whose declared parameter is
        // Transformation<Bitmap>, through an unchecked conversion.
        return this.transform2(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions b(@NonNull Transformation transformation) {
        return this.optionalTransform2(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> BaseRequestOptions a(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return this.transform2(resourceClass, transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> BaseRequestOptions b(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return this.optionalTransform2(resourceClass, transformation);
    }

    @Override
    @SafeVarargs
    @NonNull
    @CheckResult
    public final BaseRequestOptions a(@NonNull Transformation... transformations) {
        // final here too, because @SafeVarargs requires it on an instance method.
        return this.transforms3(transformations);
    }

    @Override
    @Deprecated
    @SafeVarargs
    @NonNull
    @CheckResult
    public final BaseRequestOptions b(@NonNull Transformation... transformations) {
        return this.transforms4(transformations);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions i() {
        return this.optionalCenterCropInternal();
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions j() {
        return this.fitCenterInternal();
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions k() {
        return this.centerInsideInternal();
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions l() {
        return this.circleCropInternal();
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions m() {
        return this.centerCropInternal();
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions n() {
        return this.dontAnimateInternal();
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions o() {
        return this.dontTransformInternal();
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions r() {
        return this.noTransformationInternal();
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions b(@NonNull BaseRequestOptions options) {
        // The raw BaseRequestOptions parameter matches the superclass signature after erasure;
        // applyInternal takes BaseRequestOptions<?>, so any options object is accepted.
        return this.applyInternal(options);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions f(@IntRange(
            from = 0L
    ) int timeout) {
        return this.timeout2(timeout);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions a(@NonNull DownsampleStrategy strategy) {
        return this.downsample2(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions b(@FloatRange(
            from = 0.0D,
            to = 1.0D
    ) float multiplier) {
        return this.sizeMultiplier2(multiplier);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions a(@NonNull Class resourceClass) {
        return this.resourceClass2(resourceClass);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions q() {
        return this.dontAnimateNowInternal();
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestOptions s() {
        return this.noAnimationInternal();
    }

    @Override
    @NonNull
    public BaseRequestOptions t() {
        return this.useDefaultOptionsInternal();
    }

    @Override
    @NonNull
    public BaseRequestOptions u() {
        return this.useUnlimitedSourceInternal();
    }

    /**
     * clone returns a copy made by the superclass; e() returns whatever autoClone returns.
     */
    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        // Declared to throw CloneNotSupportedException, so callers of clone must handle it even
        // though the class implements Cloneable.
        return super.clone();
    }

    @Override
    @CheckResult
    public BaseRequestOptions e() {
        return this.autoClone();
    }
}
