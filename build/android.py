#!/usr/bin/env python3
"""The Android part of the build, run by Maven before compiling.

Maven puts no AAR on a class path, and aapt v1 merges no library. This step:
 1. unpacks each AAR that target/dependencies.txt lists (classes.jar and libs/*.jar) into target/classes,
    or target/test-classes for test-scoped ones, so that javac and Robolectric see them, and its res/,
    R.txt and AndroidManifest.xml into target/aar/<name>/, with res/ rewritten for aapt v1;
 2. when the app has a manifest, links src/main/res with the AARs' res/ through Debian's aapt into
    target/resources.apk and R.java (target/generated-sources/r): the app package's R, a full R for every
    package whose files use R without importing it, and a small R per library package from its R.txt;
 3. writes com/android/tools/test_config.properties, which points Robolectric at the APK.

Debian's aapt knows the framework of API 29 only: the public framework resources newer than that which
the AARs use go into a small 'android' supplement package (target/android-supplement.apk) at their real
ids, taken from android-all's android.R, and are handed to aapt as a second -I.

Usage: android.py <target dir> <aapt> <framework-res.apk>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

TARGET, AAPT, FRAMEWORK = sys.argv[1:4]
BASE = os.path.dirname(TARGET)
MANIFEST = os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml')
RES = os.path.join(BASE, 'src', 'main', 'res')
SOURCES = [os.path.join(BASE, 'src', 'main', 'java'), os.path.join(BASE, 'stubs', 'java')]
GEN = os.path.join(TARGET, 'generated-sources', 'r')
APK = os.path.join(TARGET, 'resources.apk')
SUPPLEMENT = os.path.join(TARGET, 'android-supplement.apk')
REWRITES = '1'  # bump when the rewrites below change, so that unpacked AARs are redone


def dependencies():
    """(group:artifact, type, scope, path) of each artifact in the dependency list."""
    out = []
    with open(os.path.join(TARGET, 'dependencies.txt')) as f:
        for line in f:
            parts = line.strip().split(' -- ')[0].split(':')
            if len(parts) >= 6:
                out.append((parts[0] + ':' + parts[1], parts[2], parts[4], ':'.join(parts[5:])))
    return out


# aapt v1 reads an older form of the resource files than the AARs ship.
MACRO = re.compile(r'\s*<macro name="([^"]+)">([^<]*)</macro>')


def rewrite(res):
    """Rewrites an AAR's res/ in place into the form aapt v1 reads."""
    files = [os.path.join(d, f) for d, _, fs in os.walk(res) for f in fs if f.endswith('.xml')]
    macros = {}
    for path in files:
        if os.path.basename(os.path.dirname(path)).startswith('values'):
            with open(path, encoding='utf-8') as f:
                macros.update(MACRO.findall(f.read()))

    def expand(m):
        value = macros[m.group(1)]
        return re.sub(r'@macro/(\w+)', expand, value)

    for path in files:
        folder = os.path.basename(os.path.dirname(path))
        with open(path, encoding='utf-8') as f:
            text = old = f.read()
        if folder.startswith('values'):
            text = MACRO.sub('', text)
            # <id name=.../> -> <item type="id" name=.../>
            text = re.sub(r'<id(\s[^>]*?)\s*(/>|>\s*</id>)', r'<item type="id"\1/>', text)
            # no format on android: attributes inside styleables
            text = re.sub(r'<attr\b[^>]*name="android:[^>]*>',
                          lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
            # <dimen>30%</dimen> -> a fraction
            text = re.sub(r'<dimen(\s[^>]*)>([^<]*%)</dimen>', r'<item type="dimen"\1 format="fraction">\2</item>', text)
        elif folder.startswith('layout'):
            text = text.replace('"@id/', '"@+id/')
        text = re.sub(r'@macro/(\w+)', expand, text)
        if text != old:
            with open(path, 'w', encoding='utf-8') as f:
                f.write(text)


def unpack(name, scope, path):
    """Unpacks the AAR's classes, and its res/ (rewritten), R.txt and manifest; returns its folder."""
    folder = os.path.join(TARGET, 'aar', name.replace(':', '-'))
    stamp = os.path.join(folder, '.unpacked')
    if os.path.exists(stamp) and open(stamp).read() == REWRITES:
        return folder
    shutil.rmtree(folder, ignore_errors=True)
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
    if os.path.isdir(os.path.join(folder, 'res')):
        rewrite(os.path.join(folder, 'res'))
    with open(stamp, 'w') as f:
        f.write(REWRITES)
    return folder


def supplement(folders, android_all):
    """Builds the 'android' package of the public framework resources newer than API 29 that the AARs use."""
    dump = subprocess.run([AAPT, 'dump', 'resources', FRAMEWORK], check=True, capture_output=True, text=True).stdout
    known = set(re.findall(r'spec resource 0x\w+ android:(\w+/[\w.]+)', dump))
    used = set()
    ref = re.compile(r'[@?]android:(\w+/)?([\w.]+)|\sandroid:(\w+)\s*=|name="android:(\w+)"')
    for folder in folders:
        for d, _, fs in os.walk(os.path.join(folder, 'res')):
            for f in fs:
                if not f.endswith('.xml'):
                    continue
                with open(os.path.join(d, f), encoding='utf-8') as x:
                    for m in ref.finditer(x.read()):
                        kind, name = (m.group(1) or 'attr/')[:-1], m.group(2) or m.group(3) or m.group(4)
                        used.add(kind + '/' + name)
    missing = sorted(used - known)
    kinds = sorted({m.split('/')[0] for m in missing})
    ids = {}
    if kinds:
        javap = subprocess.run(['javap', '-constants', '-cp', android_all] + ['android.R$' + k for k in kinds],
                               check=True, capture_output=True, text=True).stdout
        kind = None
        for line in javap.splitlines():
            m = re.match(r'public final class android\.R\$(\w+)', line)
            if m:
                kind = m.group(1)
            m = re.match(r'\s*public static final int (\w+) = (-?\d+);', line)
            if m:
                ids[kind + '/' + m.group(1)] = int(m.group(2))
    values, public = [], []
    for m in missing:
        kind, name = m.split('/')
        key = kind + '/' + name.replace('.', '_')
        if key not in ids:
            continue  # not public in android.R either: aapt reports it
        if kind == 'attr':
            values.append(f'<attr name="{name}" format="reference|string|integer|boolean|color|float|dimension|fraction"/>')
        elif kind == 'color':
            values.append(f'<color name="{name}">#00000000</color>')
        elif kind == 'style':
            values.append(f'<style name="{name}"/>')
        else:
            values.append(f'<item type="{kind}" name="{name}">0</item>')
        public.append(f'<public type="{kind}" name="{name}" id="0x{ids[key]:08x}"/>')
    work = os.path.join(TARGET, 'android-supplement')
    shutil.rmtree(work, ignore_errors=True)
    os.makedirs(os.path.join(work, 'res', 'values'))
    with open(os.path.join(work, 'AndroidManifest.xml'), 'w') as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    with open(os.path.join(work, 'res', 'values', 'values.xml'), 'w') as f:
        f.write('<resources>\n' + ''.join(f'  {v}\n' for v in values + public) + '</resources>\n')
    aapt(['package', '-f', '-x', '-M', os.path.join(work, 'AndroidManifest.xml'), '-S', os.path.join(work, 'res'),
          '-F', SUPPLEMENT])


def aapt(args):
    """Runs aapt; its output (mostly warnings about the supplement's ids) is shown only when it fails."""
    run = subprocess.run([AAPT] + args, capture_output=True, text=True)
    if run.returncode:
        sys.stderr.write(''.join(l for l in (run.stdout + run.stderr).splitlines(True) if 'ResourceType W' not in l))
        sys.exit(run.returncode)


def extra_packages(app):
    """Packages whose files use R without importing it (aapt writes a full R for each)."""
    packages = set()
    for root in SOURCES:
        for d, _, fs in os.walk(root):
            for f in fs:
                if not f.endswith('.java'):
                    continue
                with open(os.path.join(d, f), encoding='utf-8', errors='replace') as x:
                    text = x.read()
                if re.search(r'(?<![\w.])R\.\w+\.\w', text) and not re.search(r'^import\s+[\w.]+\.R;', text, re.M):
                    m = re.search(r'^package\s+([\w.]+)\s*;', text, re.M)
                    if m and m.group(1) != app and not os.path.exists(os.path.join(d, 'R.java')):
                        packages.add(m.group(1))
    return sorted(packages)


def symbols(path):
    """{(type, name): value text} of an R.txt."""
    out = {}
    with open(path) as f:
        for line in f:
            m = re.match(r'(int(?:\[\])?) (\w+) (\w+) (.*)', line.strip())
            if m:
                out[(m.group(2), m.group(3))] = (m.group(1), m.group(4))
    return out


def library_r(package, names, linked):
    """Writes a small R.java for a library package: the names its R.txt lists, with the ids aapt linked."""
    kinds = {}
    for kind, name in sorted(names):
        if (kind, name) in linked:
            kinds.setdefault(kind, []).append(name)
    out = [f'package {package};\n\npublic final class R {{\n']
    for kind in kinds:
        out.append(f'  public static final class {kind} {{\n')
        for name in kinds[kind]:
            java, value = linked[(kind, name)]
            out.append(f'    public static final {java} {name} = {value.strip()};\n')
        out.append('  }\n')
    out.append('}\n')
    path = os.path.join(GEN, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w') as f:
        f.write(''.join(out))


def newest(paths):
    """The latest modification time among the paths and the files under them."""
    t = 0
    for p in paths:
        if os.path.isdir(p):
            for d, _, fs in os.walk(p):
                t = max([t, os.path.getmtime(d)] + [os.path.getmtime(os.path.join(d, f)) for f in fs])
        elif os.path.exists(p):
            t = max(t, os.path.getmtime(p))
    return t


def link(aars, android_all):
    """Links the app's res with the AARs' res; writes the APK and R.java. aars: (folder, path) of each AAR."""
    with open(MANIFEST, encoding='utf-8') as f:
        app = re.search(r'<manifest[^>]*\spackage="([^"]+)"', f.read()).group(1)
    extra = extra_packages(app)
    stamp = os.path.join(TARGET, 'resources.stamp')
    state = '\n'.join([app] + extra + [path for _, path in aars])
    if (os.path.exists(APK) and os.path.isdir(GEN) and os.path.exists(stamp) and open(stamp).read() == state
            and os.path.getmtime(APK) >= newest([MANIFEST, RES, __file__])):
        return
    folders = [folder for folder, _ in aars]
    supplement(folders, android_all)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    symbols_dir = os.path.join(TARGET, 'r-txt')
    os.makedirs(symbols_dir, exist_ok=True)
    cmd = ['package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST,
           '-I', FRAMEWORK, '-I', SUPPLEMENT, '-F', APK, '-J', GEN, '--output-text-symbols', symbols_dir]
    if extra:
        cmd += ['--extra-packages', ':'.join(extra)]
    for res in [RES] + [os.path.join(folder, 'res') for folder in folders]:
        if os.path.isdir(res):
            cmd += ['-S', res]
    aapt(cmd)
    linked = symbols(os.path.join(symbols_dir, 'R.txt'))
    libraries = {}
    for folder in folders:
        rtxt = os.path.join(folder, 'R.txt')
        if os.path.exists(rtxt):
            with open(os.path.join(folder, 'AndroidManifest.xml'), encoding='utf-8') as f:
                package = re.search(r'package="([^"]+)"', f.read()).group(1)
            libraries.setdefault(package, set()).update(symbols(rtxt))
    for package, names in libraries.items():
        if names and package != app and package not in extra:
            library_r(package, names, linked)
    with open(stamp, 'w') as f:
        f.write(state)


def main():
    aars, android_all = [], None
    for name, kind, scope, path in dependencies():
        if kind == 'aar':
            folder = unpack(name, scope, path)
            if scope != 'test':
                aars.append((folder, path))
        elif name == 'org.robolectric:android-all':
            android_all = path
    if os.path.exists(MANIFEST):
        link(aars, android_all)
        config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools', 'test_config.properties')
        os.makedirs(os.path.dirname(config), exist_ok=True)
        with open(config, 'w') as f:
            f.write(f'android_resource_apk={os.path.abspath(APK)}\n')


if __name__ == '__main__':
    main()
