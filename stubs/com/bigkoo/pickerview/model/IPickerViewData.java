// Stand-in for com.bigkoo.pickerview 3.x (Android-PickerView, not served by Maven Central): an
// option item that supplies its own display text.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {

	String getPickerViewText();
}
