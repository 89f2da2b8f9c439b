#!/usr/bin/env python3
"""Resource build, run by Maven in generate-sources.

1. Puts each AAR's classes.jar and libs/*.jar (copied to target/aar by the dependency plugin) into target/classes,
   the test AARs' (target/aar/test) into target/test-classes.
2. Writes target/stable-ids.txt: every resource that an R class in src/main/java names keeps that
   class's id (Debian's aapt2 honours any type id there; aapt1 insists that attr be type 1).
3. Runs Debian's aapt2: the resource apk target/resources.ap_ and com.dorratra.module.oa.R.
4. Writes com/android/tools/test_config.properties for Robolectric.
"""
import glob, io, os, re, subprocess, sys, zipfile

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.environ.get('OA_TARGET') or os.path.join(base, 'target')
res = os.path.join(base, 'src', 'main', 'res')
manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
framework = sys.argv[1]

for aars, classes in (('aar', 'classes'), (os.path.join('aar', 'test'), 'test-classes')):
    for aar in glob.glob(os.path.join(target, aars, '*.aar')):
        with zipfile.ZipFile(aar) as z:
            for jar in z.namelist():
                if jar == 'classes.jar' or jar.startswith('libs/') and jar.endswith('.jar'):
                    zipfile.ZipFile(io.BytesIO(z.read(jar))).extractall(os.path.join(target, classes))

# ids of the R classes in src/main/java
pinned = {}
for path in glob.glob(os.path.join(base, 'src', 'main', 'java', '**', 'R.java'), recursive=True):
    kind = None
    for line in open(path, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
        if m and kind and kind != 'styleable':
            pinned[(kind, m.group(1))] = '0x%08x' % int(m.group(2), 0)

# aapt2 keeps every pinned name at its id (--stable-ids); names res/ does not define are passed over
stable = os.path.join(target, 'stable-ids.txt')
os.makedirs(target, exist_ok=True)
with open(stable, 'w', encoding='utf-8') as out:
    for (kind, name), value in sorted(pinned.items()):
        out.write('DlMb.Ui:%s/%s = %s\n' % (kind, name, value))

gen_r = os.path.join(target, 'generated-sources', 'r')
os.makedirs(gen_r, exist_ok=True)
flat = os.path.join(target, 'resources.flat.zip')
apk = os.path.join(target, 'resources.ap_')
cmd = ['aapt2', 'link', '-o', apk, '-I', framework, '--manifest', manifest, '--stable-ids', stable,
       '--java', gen_r, '--custom-package', 'com.dorratra.module.oa']
if os.path.isdir(res):
    subprocess.run(['aapt2', 'compile', '--dir', res, '-o', flat], check=True)
    cmd.append(flat)
assets = os.path.join(base, 'src', 'main', 'assets')
if os.path.isdir(assets):
    cmd += ['-A', assets]
subprocess.run(cmd, check=True)

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as out:
    out.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.dorratra.module.oa\n'
              % (apk, manifest))
