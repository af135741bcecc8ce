#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): makes the Android parts that Maven cannot.

1. Copies src/main/java to target/src-main less the files the pom leaves out (passed as globs).
2. Unpacks each AAR in target/aar: its classes.jar (and libs/*.jar) into target/classes, its
   default-locale values resources into target/lib-res.
3. Runs Debian's aapt over src/main/res and those library resources: R.java for the app and for
   each library package (target/generated-sources/r), and the resource APK that Robolectric loads
   (target/resources.ap_, named in com/android/tools/test_config.properties).
"""
import fnmatch, io, os, re, shutil, subprocess, sys, zipfile

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(base, 'target')
framework, excludes = sys.argv[1], sys.argv[2:]


def sync_sources():
    src, dst = os.path.join(base, 'src/main/java'), os.path.join(target, 'src-main')
    shutil.rmtree(dst, ignore_errors=True)
    for root, _, names in os.walk(src):
        for name in names:
            rel = os.path.relpath(os.path.join(root, name), src)
            if any(fnmatch.fnmatch(rel, pattern) for pattern in excludes):
                continue
            os.makedirs(os.path.join(dst, os.path.dirname(rel)), exist_ok=True)
            shutil.copy2(os.path.join(src, rel), os.path.join(dst, rel))


def unpack_aars():
    classes, lib_res = os.path.join(target, 'classes'), os.path.join(target, 'lib-res')
    shutil.rmtree(lib_res, ignore_errors=True)
    packages, res_dirs = [], []
    aar_dir = os.path.join(target, 'aar')
    for name in sorted(os.listdir(aar_dir)):
        if not name.endswith('.aar'):
            continue
        with zipfile.ZipFile(os.path.join(aar_dir, name)) as aar:
            for entry in aar.namelist():
                if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                    with zipfile.ZipFile(io.BytesIO(aar.read(entry))) as jar:
                        for member in jar.namelist():
                            if not member.endswith('/') and member != 'META-INF/MANIFEST.MF':
                                jar.extract(member, classes)
            manifest = aar.read('AndroidManifest.xml').decode()
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
            values = [e for e in aar.namelist() if e.startswith('res/values/') and e.endswith('.xml')]
            if values:
                out = os.path.join(lib_res, name[:-4], 'values')
                os.makedirs(out)
                for entry in values:
                    text = aar.read(entry).decode()
                    # Attributes newer than the framework aapt links against (API 29) are dropped.
                    text = re.sub(r'\s*<attr [^>]*name="(android:)?lStar"/>', '', text)
                    text = re.sub(r"<id name=", "<item type=\"id\" name=", text)
                    with open(os.path.join(out, os.path.basename(entry)), 'w') as f:
                        f.write(text)
                res_dirs.append(os.path.join(lib_res, name[:-4]))
    return packages, res_dirs


def run_aapt(packages, res_dirs):
    gen = os.path.join(target, 'generated-sources/r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(target, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M',
           os.path.join(base, 'src/main/AndroidManifest.xml'), '-I', framework,
           '-J', gen, '-F', apk, '-S', os.path.join(base, 'src/main/res')]
    for res in res_dirs:
        cmd += ['-S', res]
    cmd += ['--extra-packages', ':'.join(sorted(set(packages)))]
    subprocess.run(cmd, check=True)
    config = os.path.join(target, 'test-classes/com/android/tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.join(base, 'src/main/AndroidManifest.xml'))
        f.write('android_resource_apk=%s\n' % apk)
        f.write('android_custom_package=com.beldania.layndriver\n')


sync_sources()
run_aapt(*unpack_aars())
