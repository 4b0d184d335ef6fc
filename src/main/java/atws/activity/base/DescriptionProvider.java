package atws.activity.base;

import c8.Description;

/**
 * Can tell some human readable description for a self.
 */
public interface DescriptionProvider {
    Description description();
}
