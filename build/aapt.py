#!/usr/bin/env python3
"""Packages src/main/res with Debian's aapt, pinning every resource to the number R.java gives it.

Writes <target>/res-public/values/public.xml (and ids.xml for the ids layouts create) for exactly the
resources res/ defines, then runs aapt into <target>/wioi.ap_. aapt's own R output is not used.
"""
import os, re, subprocess, sys
from xml.etree import ElementTree

base = sys.argv[1] if len(sys.argv) > 1 else "."
target = sys.argv[2] if len(sys.argv) > 2 else os.path.join(base, "target")
res = os.path.join(base, "src/main/res")
out = os.path.join(target, "res-public/values")
os.makedirs(out, exist_ok=True)

r_ids, kind = {}, None
for line in open(os.path.join(base, "src/main/java/cc/miterio/wioi/R.java"), encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;", line)
    if m and kind != "styleable":
        r_ids[(kind, m.group(1))] = int(m.group(2), 0)

VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "array": "array",
              "string-array": "array", "integer-array": "array", "integer": "integer", "attr": "attr", "bool": "bool"}
defined, layout_ids = set(), set()
for folder in sorted(os.listdir(res)):
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, name)
        if kind == "values":
            for el in ElementTree.parse(path).getroot():
                tag = "id" if el.tag == "item" and el.get("type") == "id" else VALUE_TAGS.get(el.tag)
                if tag:
                    defined.add((tag, el.get("name")))
                if el.tag == "declare-styleable":
                    for attr in el.iter("attr"):
                        defined.add(("attr", attr.get("name")))
            continue
        defined.add((kind, name.split(".")[0]))
        if name.endswith(".xml"):
            layout_ids.update(re.findall(r'@\+id/(\w+)', open(path, encoding="utf-8").read()))

defined.update(("id", i) for i in layout_ids)
with open(os.path.join(out, "ids.xml"), "w") as f:
    f.write("<resources>\n" + "".join('  <item type="id" name="%s"/>\n' % i for i in sorted(layout_ids)) + "</resources>\n")
with open(os.path.join(out, "public.xml"), "w") as f:
    f.write("<resources>\n")
    for kind, name in sorted(defined):
        key = (kind, name.replace(".", "_"))
        if key in r_ids:
            f.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, r_ids[key]))
    f.write("</resources>\n")

cmd = ["aapt", "package", "-f", "--auto-add-overlay", "-M", os.path.join(base, "src/main/AndroidManifest.xml"),
       "-S", os.path.join(target, "res-public"), "-S", res, "-A", os.path.join(base, "src/main/assets"),
       "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", os.path.join(target, "wioi.ap_")]
sys.exit(subprocess.call(cmd))
