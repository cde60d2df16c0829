// Stand-in for DataBindingComponent of the data-binding runtime (androidx.databinding), which no
// registry serves here. The data-binding compiler generates it; this app binds no adapters, so it
// is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
