#!/usr/bin/env python3
"""Makes src/main/assets/spatialreference.cfg: an SQLite file with the table spatial_ref_sys
(srid, auth_name, auth_srid, ref_sys_name, proj4text, srtext) for the coordinate systems the app
offers (WGS84, Web Mercator, CGCS2000, Xian 80 and Beijing 54 with their Gauss-Kruger zones),
taken from the EPSG lists of proj4j-epsg in the local Maven repository; the systems that the app
numbers itself (WGS84 Gauss-Kruger zones 1000001-1000064, see CoordinateSystemHelper) and the other
numbers it uses for Web Mercator (900913, 102100, 102113) and World Mercator (54004) are added.

    python3 scripts/make_spatialreference.py [path/to/proj4j-epsg.jar]
"""
import glob, os, re, sqlite3, sys, zipfile

SRIDS = [4326, 3857, 4490, 4610, 4214] + list(range(4491, 4555)) + list(range(2327, 2443)) \
    + list(range(2401, 2443)) + list(range(21413, 21424)) + list(range(21453, 21464))

jar = sys.argv[1] if len(sys.argv) > 1 else sorted(glob.glob(os.path.expanduser(
    '~/.m2/repository/org/locationtech/proj4j/proj4j-epsg/*/proj4j-epsg-*.jar')))[-1]
out = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets', 'spatialreference.cfg')

with zipfile.ZipFile(jar) as z:
    epsg = z.read('proj4/nad/epsg').decode('latin-1')
    wkt = z.read('proj4/wkt/epsg.properties').decode('latin-1')

names, proj4 = {}, {}
last = None
for line in epsg.splitlines():
    if line.startswith('#'):
        last = line[1:].strip()
        continue
    m = re.match(r'<(\d+)>\s*(.*?)\s*<>', line)
    if m:
        proj4[int(m.group(1))] = m.group(2)
        names[int(m.group(1))] = last
wkts = {}
for line in wkt.splitlines():
    m = re.match(r'(\d+)=(.*)', line)
    if m:
        wkts[int(m.group(1))] = m.group(2).replace('\\:', ':').replace('\\=', '=')

# The app's own numbers: WGS84 Gauss-Kruger zones, (first srid, zone width, first zone, zone number in x_0)
GK_WGS84 = [(1000001, 6, 13, True), (1000012, 6, 13, False), (1000023, 3, 25, True), (1000044, 3, 25, False)]
for first, width, zone0, with_code in GK_WGS84:
    for i in range(21 if width == 3 else 11):
        zone = zone0 + i
        lon0 = zone * 3 if width == 3 else zone * 6 - 3
        x0 = zone * 1000000 + 500000 if with_code else 500000
        srid = first + i
        names[srid] = 'WGS84高斯投影坐标系%d度分带%d带(%s)' % (width, zone, '加带号' if with_code else '不加带号')
        proj4[srid] = '+proj=tmerc +lat_0=0 +lon_0=%d +k=1 +x_0=%d +y_0=0 +datum=WGS84 +units=m +no_defs' % (lon0, x0)
        wkts[srid] = ('PROJCS["WGS 84 / Gauss-Kruger %d-degree zone %d",GEOGCS["WGS 84",DATUM["WGS_1984",'
                      'SPHEROID["WGS 84",6378137,298.257223563]],PRIMEM["Greenwich",0],UNIT["degree",0.0174532925199433]],'
                      'PROJECTION["Transverse_Mercator"],PARAMETER["latitude_of_origin",0],PARAMETER["central_meridian",%d],'
                      'PARAMETER["scale_factor",1],PARAMETER["false_easting",%d],PARAMETER["false_northing",0],UNIT["metre",1]]'
                      % (width, zone, lon0, x0))
        SRIDS.append(srid)
for alias, of in ((900913, 3857), (102100, 3857), (102113, 3857), (54004, 3395)):
    names[alias], proj4[alias], wkts[alias] = names.get(of), proj4[of], wkts.get(of)
    SRIDS.append(alias)

if os.path.exists(out):
    os.remove(out)
db = sqlite3.connect(out)
db.execute('CREATE TABLE spatial_ref_sys (srid INTEGER NOT NULL PRIMARY KEY, auth_name TEXT NOT NULL, '
           'auth_srid INTEGER NOT NULL, ref_sys_name TEXT, proj4text TEXT NOT NULL, srtext TEXT)')
for srid in sorted(set(SRIDS)):
    if srid in proj4:
        auth = 'epsg' if srid < 100000 else 'custom'
        db.execute('INSERT INTO spatial_ref_sys VALUES (?, ?, ?, ?, ?, ?)',
                   (srid, auth, srid, names.get(srid), proj4[srid], wkts.get(srid)))
db.commit()
print(out, db.execute('SELECT count(*) FROM spatial_ref_sys').fetchone()[0], 'rows')
db.execute('VACUUM')
db.close()
