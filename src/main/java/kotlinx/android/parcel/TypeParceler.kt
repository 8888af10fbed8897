package kotlinx.android.parcel

/**
 * Indicates a [Parceler] implementation that is used to write and read values of type [T]
 * in the annotated class or property.
 *
 * @see Parcelize
 * @see Parceler
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.SOURCE)
@Repeatable
annotation class TypeParceler<T, P : Parceler<in T>>
