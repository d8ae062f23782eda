// Stand-in for DataBindingComponent of the androidx data-binding runtime, which the data-binding
// compiler generates with a getter per binding-adapter instance. The app's layouts use only static
// adapters, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
