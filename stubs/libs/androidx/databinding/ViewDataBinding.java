// Stand-in for androidx.databinding (databinding-runtime): base type of generated bindings; none are generated here.
package androidx.databinding;

public abstract class ViewDataBinding {
}
