package android.databinding;

/**
 * What the data-binding compiler generates for the app: the component that hands instance binding
 * adapters to the bindings. The app's layouts use only static adapters, so it declares none.
 */
public interface DataBindingComponent {
}
