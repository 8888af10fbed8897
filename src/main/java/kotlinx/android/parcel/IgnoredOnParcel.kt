package kotlinx.android.parcel

/**
 * Marks a property that is left out when the class is parceled.
 */
@Target(AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.SOURCE)
annotation class IgnoredOnParcel
