/*
 * Three levels whose ordinal order runs High, Medium, Low.
 */
package si.garratia.inuit.android.cache;

public enum Priority {
    High,

    Medium,

    Low,
}
