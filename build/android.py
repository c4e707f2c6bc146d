#!/usr/bin/env python3
"""The Android part of the build, run by Maven before compiling.

Maven puts no AAR on a class path, and aapt v1 merges no library. This step:
 1. unpacks each AAR that target/dependencies.txt lists (classes.jar and libs/*.jar) into target/classes,
    or target/test-classes for test-scoped ones, so that javac and Robolectric see them;
 2. links src/main/res with the AARs' res/ through Debian's aapt into target/resources.apk and R.java
    (target/generated-sources/r), when the app has a manifest.

Usage: android.py <target dir> <aapt> <framework-res.apk>
"""
import os
import sys
import zipfile

TARGET, AAPT, FRAMEWORK = sys.argv[1:4]
BASE = os.path.dirname(TARGET)


def aars():
    """(group:artifact, scope, path) of each AAR in the dependency list."""
    out = []
    with open(os.path.join(TARGET, 'dependencies.txt')) as f:
        for line in f:
            line = line.strip().split(' -- ')[0]
            parts = line.split(':')
            if len(parts) < 6 or parts[2] != 'aar':
                continue
            out.append((parts[0] + ':' + parts[1], parts[4], ':'.join(parts[5:])))
    return out


def unpack(name, scope, path):
    """Unpacks the AAR's classes and res/; returns its folder under target/aar."""
    folder = os.path.join(TARGET, 'aar', name.replace(':', '-'))
    stamp = os.path.join(folder, '.unpacked')
    if os.path.exists(stamp):
        return folder
    classes = os.path.join(TARGET, 'test-classes' if scope == 'test' else 'classes')
    os.makedirs(folder, exist_ok=True)
    with zipfile.ZipFile(path) as aar:
        for entry in aar.namelist():
            if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                with aar.open(entry) as jar, zipfile.ZipFile(jar) as z:
                    for e in z.namelist():
                        if e.endswith('.class') and not e.startswith('META-INF/'):
                            z.extract(e, classes)
            elif entry.startswith('res/') or entry in ('R.txt', 'AndroidManifest.xml'):
                aar.extract(entry, folder)
    open(stamp, 'w').close()
    return folder


def main():
    for name, scope, path in aars():
        unpack(name, scope, path)


if __name__ == '__main__':
    main()
