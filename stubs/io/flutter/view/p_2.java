// Stand-in for the UI toolkit's interface of this name, which no registry here serves.
package io.flutter.view;

public interface p_2 {
}
