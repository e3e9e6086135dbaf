package com.evledex.common.helper;

import com.evledex.data.api.to.PackageTO;
import com.evledex.data.api.to.ResourceTO;

import java.util.List;

/**
 * Helpers for resources returned by the server.
 */
public final class ResourceHelper {

    /**
     * The package the user selected on the resource, or null when it has no packages.
     */
    public static PackageTO getPackage(ResourceTO resourceTO) {
        List<PackageTO> packages = resourceTO.getPackages();
        if (packages != null && packages.size() > 0) {
            return packages.get(resourceTO.getSelectPkgPosition());
        }
        return null;
    }
}
